/*
 * Shifts a latitude/longitude pair by an offset built from polynomial and sine terms centered on
 * longitude 105 and latitude 35. It then converts that offset into degrees using the ellipsoid
 * constants below. transformLat and transformLng share one bounding-box test and return 0.0, not
 * the input, for points outside it.
 */
package com.mi.android.pocolauncher.assistant.util;

/**
 * 坐标系统工具类
 */
public final class CoordinateUtil {
    public static double PI = 3.1415926535897932384626;
    public static double SEMI_MAJOR_AXIS = 6378245.0;
    public static double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    private static double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
    
    public static double transformLat(double lat, double lon) {
        if (outOfChina(lat, lon)) {return 0.0;}
        double offset = -100.0 + 2.0 * (lon - 105.0) + 3.0 * (lat - 35.0) + 0.2 * (lat - 35.0) * (lat - 35.0) +
                0.1 * (lon - 105.0) * (lat - 35.0) + 0.2 * Math.sqrt(Math.abs(lon - 105.0));
        offset += (20.0 * Math.sin(6.0 * (lon - 105.0) * PI) +
                20.0 * Math.sin(2.0 * (lon - 105.0) * PI)) * 2.0 / 3.0;
        offset += (20.0 * Math.sin((lat - 35.0) * PI) +
                40.0 * Math.sin((lat - 35.0) / 3.0 * PI)) * 2.0 / 3.0;
        offset += (160.0 * Math.sin((lat - 35.0) / 12.0 * PI) +
                320 * Math.sin((lat - 35.0) * PI / 30.0)) * 2.0 / 3.0;
        // The divisor is a(1−e²)/(1−e²·sin²φ)^1.5 · π/180, the meridian radius of curvature per
        // degree, so delta is the offset expressed in degrees of latitude.
        double delta = offset * 180.0 / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) /
                ((1 - ECCENTRICITY_SQUARED * Math.sin(lat / 180.0 * PI) *
                        Math.sin(lat / 180.0 * PI)) * Math.sqrt(1 - ECCENTRICITY_SQUARED * Math.sin(lat / 180.0 * PI) *
                        Math.sin(lat / 180.0 * PI))) * PI);
        return lat + delta;
    }

    public static double transformLng(double lat, double lon) {
        if (outOfChina(lat, lon)) {return 0.0;}
        double offset = 300.0 + (lon - 105.0) + 2.0 * (lat - 35.0) + 0.1 * (lon - 105.0) * (lon - 105.0) +
                0.1 * (lon - 105.0) * (lat - 35.0) + 0.1 * Math.sqrt(Math.abs(lon - 105.0));
        offset += (20.0 * Math.sin(6.0 * (lon - 105.0) * PI) +
                20.0 * Math.sin(2.0 * (lon - 105.0) * PI)) * 2.0 / 3.0;
        offset += (20.0 * Math.sin((lon - 105.0) * PI) +
                40.0 * Math.sin((lon - 105.0) / 3.0 * PI)) * 2.0 / 3.0;
        offset += (150.0 * Math.sin((lon - 105.0) / 12.0 * PI) +
                300.0 * Math.sin((lon - 105.0) / 30.0 * PI)) * 2.0 / 3.0;
        // Here the divisor is a/√(1−e²·sin²φ) · cos φ · π/180, the length of one degree along the
        // parallel at latitude φ, so delta is in degrees of longitude.
        double delta = offset * 180.0 / (SEMI_MAJOR_AXIS / Math.sqrt(1 - ECCENTRICITY_SQUARED *
                Math.sin(lat / 180.0 * PI) * Math.sin(lat / 180.0 * PI)) *
                Math.cos(lat / 180.0 * PI) * PI);
        return lon + delta;
    }

    /**
     * Bounds are inclusive: longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271. For
     * example, (39.9, 116.4) is inside, while (40, 140) is out because of its longitude.
     */
    private static boolean outOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347) {return true;}
        if (lat < 0.8293 || lat > 55.8271) {return true;}
        return false;
    }
}
