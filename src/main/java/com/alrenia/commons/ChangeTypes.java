/*
 * Transfer kinds whose value is the ordinal, so forValue(2) gives Bus2Train, and reordering shifts
 * every value.
 */
package com.alrenia.commons;

public enum ChangeTypes {
    Unknow, //一开始初始化为此值

    Bus2Bus, //5标准的换乘

    Bus2Train, //6标准的换乘

    Train2Bus, //7标准的换乘;

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static ChangeTypes forValue(int value) {
        return values()[value];
    }

}
