package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A calendar that DateTextFormatter reads fields from by number (20 minute, 21 second, 22
 * millisecond) and that formats itself with a DateFormat pattern.
 */
public final class CalendarCompat {
    public static final int MINUTE = 20;
    public static final int SECOND = 21;
    public static final int MILLISECOND = 22;

    private final Calendar calendar = Calendar.getInstance();

    /**
     * A null zone means the default time zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int get(int field) {
        switch (field) {
            case MINUTE:
                return calendar.get(Calendar.MINUTE);
            case SECOND:
                return calendar.get(Calendar.SECOND);
            case MILLISECOND:
                return calendar.get(Calendar.MILLISECOND);
            default:
                throw new IllegalArgumentException("unknown field " + field);
        }
    }

    /**
     * Appends the time formatted with pattern to out.
     */
    public StringBuilder format(Context context, StringBuilder out, CharSequence pattern) {
        return out.append(DateFormat.format(pattern, calendar));
    }

    public String format(Context context, String pattern) {
        return DateFormat.format(pattern, calendar).toString();
    }
}
