/*
 * Calendar helpers for Julian day numbers, timestamp formatting, and the bounds of the current
 * local day in milliseconds.
 */
package com.miui.calendar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    // Julian Day Number of the calendar's Gregorian date
    public static int getJulianDay(Calendar calendar) {
        // Calendar field constants: 1 is YEAR, 2 is MONTH counted from zero, and 5 is
        // DAY_OF_MONTH.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int monthTh = month + 1;
        int day = calendar.get(5);
        // a is 1 for January and February and 0 otherwise. Those months then count as months 13
        // and 14 of the previous year, which puts the leap day at the end of the shifted year.
        int a = (14 - monthTh) / 12;
        int y = (year + 4800) - a;
        return ((((((y * 365) + (y / 4)) - (y / 100)) + (y / 400)) + ((((monthTh + (a * 12)) - 3) * 153) + 2) / 5) + day) - 32045;
    }

    public static String getTimeString(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calendar.getTimeInMillis()));
    }

    public static long[] getTodayTimeMillis() {
        Calendar today = Calendar.getInstance();
        // Fields 14, 13, 12 and 11 are MILLISECOND, SECOND, MINUTE and HOUR_OF_DAY, so this moves
        // the default-time-zone instant back to local midnight.
        today.set(14, 0);
        today.set(13, 0);
        today.set(12, 0);
        today.set(11, 0);
        long start = today.getTimeInMillis();
        // The end is inclusive: start plus 86,399,999 ms, the last millisecond before the next
        // midnight.
        long end = start + (TimeUnit.DAYS.toMillis(1) - 1);
        return new long[]{start, end};
    }

    public static boolean isToday(long timeMillis) {
        long[] todayTimeMillis = getTodayTimeMillis();
        return timeMillis >= todayTimeMillis[0] && timeMillis <= todayTimeMillis[1];
    }
}
