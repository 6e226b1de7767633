/*
 * Totals the fare and travel time of a recorded route and records the walking legs the route
 * implies. Each ride's cost comes from its line's GetExpenseFromS2S, taken between the walk
 * station and the next alighting station. Fixed time penalties are then added: 2.5 for a start or
 * end walk over 10, 5 for a transfer between bus stations that are not connected, and 2.5 for
 * every stop where the walk station differs from the alighting station. Start, transfer and end
 * walking distances are appended to the recorder's walk list in that order, and the final time is
 * also stored on the recorder.
 */
package com.alrenia.entity;

import com.alrenia.commons.BusStation;
import com.alrenia.commons.Expense;
import com.alrenia.commons.Line;
import com.alrenia.commons.RangeUtil;
import com.alrenia.commons.Recorder;
import com.alrenia.commons.Score;
import com.alrenia.commons.Station;

/**
 * 评估者-对Recorder进行评分，得分即为路线的路费和时间
 */
public final class Appraiser {

    /**
     * Needs at least two mid stations, because the fare loop must run once to set score.expense
     * before the penalties add to it. With three mid stations, takeNum is 1 and two ride segments
     * are summed.
     */
    public static Score Evaluate(Recorder collector) {
        Score score = new Score(0, null);
        //搭乘交通工具数=下车点个数-2
        score.takeNum = collector.getMidStations().size() - 2;

        //累加各段线路的路费和时间
        for (int i = 0; i < collector.getMidStations().size() - 1; ++i) {
            // Segment i rides from walk station i to mid station i+1 on through line i, so the
            // three lists are read in step.
            Expense expense = collector.getThroughLines().get(i).GetExpenseFromS2S(collector.getMidWalkStations().get(i), collector.getMidStations().get(i + 1));
            int money = expense.money;
            double time = expense.time;

            // Builds a new Expense on each pass; the first pass sees a null expense and adds zero.
            score.expense = new Expense(time + (score.expense == null ? 0 : score.expense.time), money + (score.expense == null ? 0 : score.expense.money));
        }

        //再对步行站和公交站间的距离进行估算,大于10则在时间总和上加2.5
        //首先对步行站和起始站的距离
        double jd1 = collector.calCoordinate(collector.getStartStation(), true);
        double wd1 = collector.calCoordinate(collector.getStartStation(), false);
        double distance = RangeUtil.calculateDistance(jd1, wd1, collector.getStartStation().getTempJd(), collector.getStartStation().getTempWd());

        // For a zero-transfer route this becomes walk index 0 and the end walk becomes index 1,
        // which Filter.GetBest0 reads.
        collector.getWalkDistances().add(distance);
        if (distance > 10)
            score.expense.time += 2.5;

        //再对步行站和公交站间的距离
        for (int i = 0; i < score.takeNum; ++i) {
            //如果不是相连站台,且同为公交站,要加时间5
            if (!collector.getMidStations().get(i + 1).getConnectStations().contains(collector.getMidWalkStations().get(i + 1)))
                if (collector.getMidWalkStations().get(i + 1).getClass() == BusStation.class && collector.getMidWalkStations().get(i + 1).getClass() == collector.getMidStations().get(i + 1).getClass())
                    score.expense.time += 5;
            //计算下车站与步行站的距离
            double jd = collector.calCoordinate(collector.getMidStations().get(i + 1), true);
            double wd = collector.calCoordinate(collector.getMidStations().get(i + 1), false);
            double walk_jd = collector.calCoordinate(collector.getMidWalkStations().get(i + 1), true);
            double walk_wd = collector.calCoordinate(collector.getMidWalkStations().get(i + 1), false);
            distance = RangeUtil.calculateDistance(jd, wd, walk_jd, walk_wd);

            collector.getWalkDistances().add(distance);
        }
        //步行站与下车站不同时加时间2.5
        for (int i = 0; i < collector.getMidStations().size(); ++i)
            if (!collector.getMidWalkStations().get(i).equals(collector.getMidStations().get(i)))
                score.expense.time += 2.5;

        //对步行站和终点站的距离
        double jd2 = collector.calCoordinate(collector.getEndStation(), true);
        double wd2 = collector.calCoordinate(collector.getEndStation(), false);
        distance = RangeUtil.calculateDistance(collector.getEndStation().getTempJd(), collector.getEndStation().getTempWd(), jd2, wd2);

        collector.getWalkDistances().add(distance);
        if (distance > 10)
            score.expense.time += 2.5;

        collector.setExpenseTime(score.expense.time);
        return score;
    }
}
