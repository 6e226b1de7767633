/*
 * Fare schemes keyed by ordinal; BusLine charges a flat 1 for PayConst and tiers fares by stop
 * count for PayByStations.
 */
package com.alrenia.commons;

public enum PriceTypes {

    Unknow, //一开始初始化为此值

    PayByStations, //每坐一定的站收费

    PayConst, // 统一价格

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static PriceTypes forValue(int value) {
        return values()[value];
    }

}
