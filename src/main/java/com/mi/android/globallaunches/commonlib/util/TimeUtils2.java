/*
 * Date and time helpers. They hold shared format patterns, count calendar days in the default time
 * zone through toEpochDay, and run elapsed-time checks against System.currentTimeMillis().
 */
package com.mi.android.globallaunches.commonlib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class TimeUtils2 {

    /**
     * hh is a 12-hour clock with no AM/PM marker, while the formats below use the 24-hour HH.
     */
    public static final SimpleDateFormat dateTime12Format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static TimeZone timeZone = null;

    /**
     * Counts local calendar-day boundaries, not 24-hour spans. From 23:00 to 01:00 the next day
     * gives 1, and an earlier end gives a negative result.
     */
    public static int daysBetween(long start, long end) {
        int startDays = toEpochDay(start);
        int endDays = toEpochDay(end);
        return endDays - startDays;
    }


    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }


    public static boolean isToday(long timeInMillis) {
        return toEpochDay(timeInMillis) == toEpochDay(System.currentTimeMillis());
    }

    /**
     * Adds the zone offset in effect at that instant, then divides by 86,400,000 ms. In UTC+8,
     * 72,000,000 ms plus 28,800,000 gives 100,800,000, which is day 1.
     */
    private static int toEpochDay(long timeInSeconds) {
        long offsetInMilliseconds = TimeZone.getDefault().getOffset(timeInSeconds);
        long totalMilliseconds = timeInSeconds + offsetInMilliseconds;
        return (int) (totalMilliseconds / (24 * 60 * 60 * 1000L));
    }

    /**
     * True when at least 24 hours have passed since timeMillis.
     */
    public static boolean isOverOneDay(long timeMillis) {
        return System.currentTimeMillis() - timeMillis >= 24 * 60 * 60 * 1000L;
    }

    public static long getHalfHourMillis() {
        return 30 * 60 * 1000L;
    }

    /**
     * 判断是否是过去的某天的时间
     */
    public static boolean isExpired(long timeMillis) {
        // 0 counts as expired. Otherwise the result is true only when the target falls on an
        // earlier local calendar day than now. So 23:59 yesterday is expired, while any time today
        // or later is not.
        long now = System.currentTimeMillis();
        if (timeMillis == 0) {
            return true;
        }
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarTarget = Calendar.getInstance();
        calendarNow.setTimeInMillis(now);
        calendarTarget.setTimeInMillis(timeMillis);

        boolean isSameday = (calendarNow.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR))
                && (calendarNow.get(Calendar.DAY_OF_YEAR) == calendarTarget.get(Calendar.DAY_OF_YEAR));

        if (!isSameday && calendarNow.after(calendarTarget)) {
            return true;
        }
        return false;
    }
}
