/*
 * An abstract stop with a name, a map of lines by string key, a list of connected stations and a
 * separate point held in tempJd and tempWd. Recorder reads the station's own coordinates from its
 * name and measures the walk from the temp point to them.
 */
package com.alrenia.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Station {
    private HashMap<String, Line> lines = new HashMap<String, Line>();
    private StationTypes stationType = StationTypes.Unknow;

    private ArrayList<Station> connectStations = new ArrayList<Station>();

    private String name;

    private double tempJd;
    private double tempWd;
    private List points;

    public Station() {
        // Every station starts with itself in its connected-stations list.
        this.connectStations.add(this);
    }

    public Station(String name) {
        this.name = name;
        this.connectStations.add(this);
    }

    public final HashMap<String, Line> getLines() {
        return lines;
    }

    public final void setName(String value) {
        name = value;
    }

    public final String getName() {
        return name;
    }

    public double getTempJd() {
        return tempJd;
    }

    public void setTempJd(double tempJd) {
        this.tempJd = tempJd;
    }

    public double getTempWd() {
        return tempWd;
    }

    public void setTempWd(double tempWd) {
        this.tempWd = tempWd;
    }

    public List getPoints() {
        return points;
    }

    public void setPoints(List points) {
        this.points = points;
    }
    public final ArrayList<Station> getConnectStations()
    {
        return connectStations;
    }
}
