/*
 * Station kinds keyed by ordinal: forValue(1) is Bus, and indexes outside 0 to 2 throw.
 */
package com.alrenia.commons;

public enum StationTypes {

    Unknow, //未知

    Bus, // 汽车站点

    Train, //地铁站点

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static StationTypes forValue(int value) {
        return values()[value];
    }

}
