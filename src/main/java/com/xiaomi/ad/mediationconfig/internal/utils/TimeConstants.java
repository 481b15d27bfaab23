/*
 * Millisecond durations as mutable ints, derived from MILLIS_PER_SECOND at class load; changing it
 * later doesn't update the others.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

public final class TimeConstants {

    /**
     * 1秒
     */
    public static int MILLIS_PER_SECOND = 1000;

    /**
     * 1分钟
     */
    public static int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;

    /**
     * 1小时
     */
    public static int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    /**
     * Twelve hours is 43,200,000 ms; the largest value, a week, is 604,800,000 and fits in an int.
     */
    public static int MILLIS_PER_HALF_DAY = MILLIS_PER_HOUR * 12;

    /**
     * 1天
     */
    public static int MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * 1周
     */
    public static int MILLIS_PER_WEEK = MILLIS_PER_DAY * 7;

}
