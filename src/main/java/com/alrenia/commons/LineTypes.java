/*
 * Kinds of line, mapped to and from their ordinals; forValue throws on an out-of-range number.
 */
package com.alrenia.commons;

public enum LineTypes {

    Unknow, //一开始初始化为此值

    Bus, //公交

    Train, //地铁

    Walk, //步行

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static LineTypes forValue(int value) {
        return values()[value];
    }

}
