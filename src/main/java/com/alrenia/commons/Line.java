/*
 * An abstract transit line: an ordered station list plus price, run and line types. Subclasses
 * turn station positions into reachability, time and price. GetIntersectStation compares two
 * lines' station lists.
 */
package com.alrenia.commons;

import java.util.ArrayList;

public abstract class Line {
    /**
     * There is no setter; callers fill this list through getStations, and its order is the ride
     * order that subclasses use for index arithmetic.
     */
    private ArrayList<Station> stations = new ArrayList<Station>();

    private PriceTypes priceType = PriceTypes.forValue(0);

    private LineRunTypes lineRunType = LineRunTypes.forValue(0);

    private LineTypes lineType = LineTypes.forValue(0);

    private String name;

    private String linePoints;

    /**
     * Each type is reset to Unknow here; BusLine then sets its line type, and its pricing throws
     * until the price type is also set.
     */
    public Line() {
        this.lineType = LineTypes.Unknow;
        this.lineRunType = LineRunTypes.Unknow;
        this.priceType = PriceTypes.Unknow;
    }

    public abstract int GetPriceByStationNum(int stationNum);

    public abstract double GetTimeByStationNum(int stationNum);

    public abstract boolean CanReach(Station startStation, Station endStation);

    public abstract Expense GetExpenseFromS2S(Station startStation, Station endStation);

    /**
     * Scans this line in order and stops at the first station that is also on the other line, so
     * the result holds at most one station, or none when the lines share nothing.
     */
    public final ArrayList<Station> GetIntersectStation(Line line) {
        ArrayList<Station> someStation = new ArrayList<Station>();
        ArrayList<Station> thisStations = this.getStations();
        ArrayList<Station> theStations = line.getStations();
        for (Station station : thisStations) {
            if (theStations.contains(station)) {
                someStation.add(station);
                break;
            }
        }
        return someStation;
    }

    public final void setName(String value) {
        name = value;
    }

    public final String getName() {
        return name;
    }

    public final void setPriceType(PriceTypes value) {
        this.priceType = value;
    }

    public final PriceTypes getPriceType() {
        return priceType;
    }

    public final LineRunTypes getLineRunType() {
        return lineRunType;
    }

    public final void setLineRunType(LineRunTypes value) {
        this.lineRunType = value;
    }

    public final LineTypes getLineType() {
        return lineType;
    }

    public final void setLineType(LineTypes value) {
        this.lineType = value;
    }

    public final ArrayList<Station> getStations() {
        return stations;
    }

    public String getLinePoints() {
        return linePoints;
    }

    public void setLinePoints(String linePoints) {
        this.linePoints = linePoints;
    }
}
