/*
 * Pairs a transfer count with an Expense. OpAddition adds both counts and both expenses into a new
 * Score, and toString renders a one-line summary.
 */
package com.alrenia.commons;

public final class Score {
    public Expense expense;

    public int takeNum;

    public Score(int takeNum, Expense expense) {
        this.takeNum = takeNum;
        this.expense = expense;
    }

    public static Score OpAddition(Score lrel, Score rrel) {
        return new Score(lrel.takeNum + rrel.takeNum, Expense.OpAddition(lrel.expense, rrel.expense));
    }

    @Override
    public String toString() {

        return "  评价：中转了" + this.takeNum + "个站花了" + this.expense.time
                + "分钟" + this.expense.money + "块钱";
    }
}
