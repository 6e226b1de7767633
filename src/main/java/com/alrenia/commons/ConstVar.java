package com.alrenia.commons;

public final class ConstVar {
    public static final int BusFee = 1;//公共汽车票价

    /**
     * BusLine fare tiers: up to 20 stops, 21–40, and 41 or more.
     */
    public static final int BusFee1 = 1;//公共汽车票价

    public static final int BusFee2 = 2;//公共汽车票价

    public static final int BusFee3 = 3;//公共汽车票价


    public static final int TrainFee = 3;//地铁票价

    public static final double Walk = 2.5;//走动时间 无

    /**
     * BusLine ride time = stops × BusStop, e.g. 4 stops → 12.
     */
    public static final double BusStop = 3;//站点停留时间 无

    public static final double TrainStop = 2.5;//站点停留时间 无

    public static final double Bus2Bus = 5;//标准的换乘

    public static final double Bus2Train = 6;//标准的换乘

    public static final double Train2Bus = 7;//标准的换乘

    public static final double Train2Train = 4;//标准的换乘
}
