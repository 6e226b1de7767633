package com.alrenia.commons;

public class RangeUtil {
    
    static double Rc = 6378137.0;// 赤道半径(单位m)
    static double Rj = 6356725.0;// 极半径(单位m)
    static double EARTH_RADIUS=6371229.0;//地球半径 极半径6356725.0赤道半径6378137.0平均6371229.0
    static double D2R = Math.PI / 180;;// 度转弧度
    static double EARTH_RADIUS2 = 6378137.0;
    static double e2 = 0.006739496742337;

    /**
     * Calculate distance for two points on earth.
     *
     * @param x1       经度
     * @param y1       纬度
     * @param x2       经度
     * @param y2       纬度
     * @return Distance in m
     */
    public static double calculateDistance(double x1, double y1, double x2, double y2) {
        // Flat approximation: the longitude gap is scaled by the cosine of the mean latitude, then
        // combined with Pythagoras. E.g. 0.001° of latitude ≈ 111.2 m.
        double x = (x2 - x1) * Math.PI * EARTH_RADIUS * Math.cos((y1 + y2) / 2 * Math.PI / 180) / 180;
        double y = (y2 - y1) * Math.PI * EARTH_RADIUS / 180;
        return Math.hypot(x, y);
    }
}
