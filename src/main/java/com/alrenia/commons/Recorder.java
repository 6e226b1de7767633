/*
 * One candidate route from a start to an end station, holding the lines ridden, the stations
 * boarded and left, the walking legs, the transfer count and the total time. toString turns it
 * into a readable itinerary, and compareTo orders routes by total time.
 */
package com.alrenia.commons;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Recorder implements Comparable<Recorder> {
    private Station startStation;

    private Station endStation;

    /**
     * Entry i+1 is where line i is left; toString never reads entry 0.
     */
    private ArrayList<Station> midStations = new ArrayList<Station>();

    /**
     * Entry i is where line i is boarded, so a leg's stop count is the index of midStations entry
     * i+1 minus the index of this entry on line i.
     */
    private ArrayList<Station> midWalkStations = new ArrayList<Station>();

    private ArrayList<Line> throughLines = new ArrayList<Line>();

    private ArrayList<Double> walkDistances = new ArrayList<>();

    /**
     * This field is boxed and starts as null, so setExchangeTimes must run before getExchangeTimes
     * or toString, whose unboxing would otherwise throw.
     */
    private Integer exchangeTimes;

    private double expenseTime;

    public Recorder() {
    }

    public Recorder(Station startStation, Station endStation) {
        this.startStation = startStation;
        this.endStation = endStation;
    }

    public final Station getStartStation() {
        return startStation;
    }

    public final Station getEndStation() {
        return endStation;
    }

    public final ArrayList<Station> getMidStations() {
        return midStations;
    }

    public final ArrayList<Station> getMidWalkStations() {
        return midWalkStations;
    }

    public final ArrayList<Line> getThroughLines() {
        return throughLines;
    }

    public int getExchangeTimes() {
        return exchangeTimes;
    }

    public void setExchangeTimes(int exchangeTimes) {
        this.exchangeTimes = exchangeTimes;
    }

    public double getExpenseTime() {
        return expenseTime;
    }

    public void setExpenseTime(double expenseTime) {
        this.expenseTime = expenseTime;
    }

    public ArrayList<Double> getWalkDistances() {
        return walkDistances;
    }

    public void setWalkDistances(ArrayList<Double> walkDistances) {
        this.walkDistances = walkDistances;
    }

    /**
     * Station names must end in "(longitude,latitude)". With isJd true this returns the text after
     * the last "("; with isJd false, the text after the last ",". E.g. "X(116.3,39.9)" → 116.3 or
     * 39.9. Names without that ending throw.
     */
    public double calCoordinate(Station station, boolean isJd) {
        double coordinate;//坐标
        if (isJd) {
            coordinate = Double.parseDouble(station.getName().substring(station.getName().lastIndexOf("(") + 1, station.getName().lastIndexOf(",")).trim());
        } else {
            coordinate = Double.parseDouble(station.getName().substring(station.getName().lastIndexOf(",") + 1, station.getName().lastIndexOf(")")).trim());
        }
        return coordinate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints at most one decimal, so 123.46 shows as 123.5.
        DecimalFormat df = new DecimalFormat("#.#");
        sb.append(this.getExchangeTimes() + ",");
        double startJd = calCoordinate(startStation, true); //起点坐标
        double startWd = calCoordinate(startStation, false);
        // Distance from the start's temp point to the coordinates in its name; a walk of 10 m or
        // less is not printed.
        double range = RangeUtil.calculateDistance(startStation.getTempJd(), startStation.getTempWd(), startJd, startWd);
        if (range > 10) //如果大于10米多走一步
        {
            sb.append("步行" + df.format(range) + "米,");
        }
        // Prints the name without its trailing coordinates, so X(116.3,39.9) becomes X.
        sb.append(startStation.getName().substring(0, startStation.getName().lastIndexOf("(")) + ",");
        for (int i = 0; i < throughLines.size(); i++)//遍历线路
        {
            sb.append("(" + throughLines.get(i).getName() + "),");
            // Only legs with a known exit station print a stop count; boarding at index 3 and
            // leaving at index 7 gives 乘坐4站.
            if (i < midStations.size() - 1)
            {
                int num = throughLines.get(i).getStations().indexOf(midStations.get(i + 1))
                        - throughLines.get(i).getStations().indexOf(midWalkStations.get(i));
                sb.append("乘坐" + num + "站,");
                sb.append(midStations.get(i + 1).getName().substring(0, midStations.get(i + 1).getName().lastIndexOf("(")) + ",");
            }
            // This walk joins the station where line i is left to the station where line i+1 is
            // boarded.
            if (i < midWalkStations.size() - 1) //终点站不显示步行
            {
                //计算转乘站点之间走路距离
                double midJd1 = calCoordinate(midStations.get(i + 1), true); //驶入站点的坐标
                double midWd1 = calCoordinate(midStations.get(i + 1), false);
                double midJd2 = calCoordinate(midWalkStations.get(i + 1), true); //驶出的站点坐标
                double midWd2 = calCoordinate(midWalkStations.get(i + 1), false);
                range = RangeUtil.calculateDistance(midJd1, midWd1, midJd2, midWd2);
                if (range > 10) //如果大于10米多走一步
                {
                    sb.append("步行" + df.format(range) + "米," + midWalkStations.get(i + 1).getName().substring(0, midWalkStations.get(i + 1).getName().lastIndexOf("(")) + ",");
                }
            }
        }
        double endJd = calCoordinate(endStation, true); //终点坐标
        double endWd = calCoordinate(endStation, false);
        // The same 10 m rule applies to the walk between the end station and its temp point.
        range = RangeUtil.calculateDistance(endStation.getTempJd(), endStation.getTempWd(), endJd, endWd);
        if (range > 10) //如果大于10米多走一步
        {
            sb.append("步行" + df.format(range) + "米到达,");
        }
        sb.append("共花费" + this.getExpenseTime() + "分钟");

        return sb.toString();
    }

    @Override
    public int compareTo(Recorder o) {
        // Scales the time gap by 10 and truncates, so routes less than 0.1 minutes apart compare
        // equal; 12.35 against 12.30 gives 0.
        return (int) (10 * (this.expenseTime - o.expenseTime));
    }
}
