/*
 * A time and money pair; OpAddition sums both fields into a new Expense and leaves its inputs
 * unchanged.
 */
package com.alrenia.commons;

public final class Expense {
    public double time;

    public int money;

    public Expense(double time, int money) {
        this.time = time;
        this.money = money;
    }

    public static Expense OpAddition(Expense lrel, Expense rrel) {
        return new Expense(lrel.time + rrel.time, lrel.money + rrel.money);
    }
}
