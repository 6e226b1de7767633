/*
 * How a line may be ridden, which decides how BusLine counts stops; forValue(0) is Unknow.
 */
package com.alrenia.commons;

public enum LineRunTypes {

    Unknow, //0未知

    UpAndDown, //只能顺着站点顺序乘坐

    Round, //始末站相连

    NotRound,//两个方向的公交

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static LineRunTypes forValue(int value) {
        return values()[value];
    }

}
