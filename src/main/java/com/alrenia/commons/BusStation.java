/*
 * A bus stop that only passes its name to the Station constructor.
 */
package com.alrenia.commons;

public class BusStation extends Station {
    public BusStation(String name) {
        super(name);
    }
}
