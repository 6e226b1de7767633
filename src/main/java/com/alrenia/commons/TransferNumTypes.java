/*
 * Transfer-count options keyed by ordinal, so None is 0 and All is 3.
 */
package com.alrenia.commons;

public enum TransferNumTypes {

    None, //0不转

    One, //转一次

    Two, //转两次

    All, //所有的换乘

    ;
    public int getValue() {
        return this.ordinal();
    }

    public static TransferNumTypes forValue(int value) {
        return values()[value];
    }

}
