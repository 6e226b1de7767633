/*
 * Picks recommended routes from candidate recorders by grouping them on ride count (two, three or
 * four mid stations) and comparing routes within each group. GetBest first scores every recorder
 * through Appraiser.Evaluate, which sets each expense time, fills the walk distances and finds
 * each group's minimum time. Only then does it classify, so the two passes must run in that order.
 * Multi-ride routes survive if they are within 3 of their group's fastest time, while single-ride
 * routes are deduplicated per line, keeping the shortest walk. The group lists and minimums are
 * static and are reset at the start of each call.
 */
package com.alrenia.entity;

import com.alrenia.commons.Line;
import com.alrenia.commons.Recorder;
import com.alrenia.commons.Score;

import java.util.ArrayList;

/**
 * 过滤器:将路线进行对比，"时间优中择优"和"时间优先，路程次之"原则
 *
 */
public final class Filter {
    /**
     * Survivors for zero, one and two transfers, merged in that order into GetBest's result.
     */
    private static ArrayList<Recorder> best0 = new ArrayList<Recorder>();
    private static ArrayList<Recorder> best1 = new ArrayList<Recorder>();
    private static ArrayList<Recorder> best2 = new ArrayList<Recorder>();
    //搭乘1次、2次、3次交通工具的路线的最少时间
    private static double minTime0;
    private static double minTime1;
    private static double minTime2;


    //在所有的路线中,对时间上进行排除,所花时间超过最短时间3则淘汰
    public static ArrayList<Recorder> GetBest(ArrayList<Recorder> recorders) {
        //推荐路组
        ArrayList<Recorder> best = new ArrayList<Recorder>();
        // 9999 marks a group that has no routes yet, and GetBest1 tests for it.
        minTime0 = 9999;
        minTime1 = 9999;
        minTime2 = 9999;
        best0.clear();
        best1.clear();
        best2.clear();
        //计算出recorders中所表示的不同交通工具的最少时间
        calculateMinTime(recorders);

        //不同类型的推荐路分别在不同类型的Recorder中选择
        for (Recorder recorder : recorders) {
            // Any recorder with fewer than two or more than four mid stations throws.
            switch (recorder.getMidStations().size() - 2) {
                case 0:
                    GetBest0(recorder);
                    break;
                case 1:
                    GetBest1(recorder);
                    break;
                case 2:
                    GetBest2(recorder);
                    break;
                default:
                    throw new RuntimeException("Recorder类型错误");
            }
        }

        //最终返回三种不同类型的最短路
        best.addAll(best0);
        best.addAll(best1);
        best.addAll(best2);
        return best;
    }

    /**
     * Keeps routes at most 3 over the fastest two-transfer time: with minTime2 at 40, a time of 43
     * is kept and 43.5 is dropped.
     */
    private static void GetBest2(Recorder recorder) {
        if (compare2Double(recorder.getExpenseTime(), minTime2 + 3))
            best2.add(recorder);
    }

    private static void GetBest1(Recorder recorder) {
        // The threshold is the larger of the two limits: minTime1 20 and minTime2 30 give 33. With
        // no two-transfer routes minTime2 stays 9999 and only minTime1 + 3 applies.
        double compareMinTime1 = minTime1 + 3;
        //要保证1次的对比线不比2次的对比线更短
        if (minTime2 != 9999 && compareMinTime1 < minTime2 + 3)
            compareMinTime1 = minTime2 + 3;
        if (compare2Double(recorder.getExpenseTime(), compareMinTime1))
            best1.add(recorder);
    }

    /**
     * Ignores minTime0. Among routes on the same line name, the one whose start plus end walk is
     * shorter stays, a tie keeps the earlier route, and routes on new lines are always added. Walk
     * indices 0 and 1 are the start and end walks that Evaluate appended.
     */
    private static void GetBest0(Recorder recorder) {
        int flag = 0;
        Recorder temp = new Recorder();
        for (Recorder rec : best0) {
            //如果线路相同，则选择步行距离更短的
            if (rec.getThroughLines().get(0).getName().equals(recorder.getThroughLines().get(0).getName())) {
                if (rec.getWalkDistances().get(0) + rec.getWalkDistances().get(1) > recorder.getWalkDistances().get(0) + recorder.getWalkDistances().get(1)) {
                    temp = rec;
                    flag = 1;
                } else
                    flag = 2;
            }
        }
        if (flag == 1)
            best0.remove(temp);
        if (flag != 2)
            best0.add(recorder);
    }

    private static void calculateMinTime(ArrayList<Recorder> recorders) {
        //不同类型的推荐路分别在不同类型的Recorder中选择
        for (Recorder recorder : recorders) {
            switch (recorder.getMidStations().size() - 2) {
                case 0:
                    calculateMinTime0(recorder);
                    break;
                case 1:
                    calculateMinTime1(recorder);
                    break;
                case 2:
                    calculateMinTime2(recorder);
                    break;
                default:
                    throw new RuntimeException("Recorder类型错误");
            }
        }
    }

    private static void calculateMinTime2(Recorder recorder) {
        // Evaluate also stores the time on the recorder, which GetBest2 reads later, and appends
        // walk distances each time it is called.
        Score score = Appraiser.Evaluate(recorder);
        if (score.expense.time < minTime2)
            minTime2 = score.expense.time;
    }

    private static void calculateMinTime1(Recorder recorder) {
        Score score = Appraiser.Evaluate(recorder);
        if (score.expense.time < minTime1)
            minTime1 = score.expense.time;
    }

    private static void calculateMinTime0(Recorder recorder) {
        Score score = Appraiser.Evaluate(recorder);
        if (score.expense.time < minTime0)
            minTime0 = score.expense.time;
    }

    /**
     * The comparison is inclusive, so a time exactly on the threshold passes.
     */
    private static boolean compare2Double(double lrel, double rrel) {
        return lrel <= rrel;
    }
}
