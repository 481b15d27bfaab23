/*
 * Turns a millisecond timestamp into an hour-of-day string. It gives 24-hour form, or, when the
 * system 12/24 setting says otherwise, a localized day-period label from ms_day_time_space
 * followed by 12-hour time. The hour that picks the label is parsed out of a full date string, and
 * every format goes through formatDate with patterns taken from string resources.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.R;

import java.text.SimpleDateFormat;

/**
 * 时间format
 */

public final class TimeFormatUtil {
    /**
     * Each row is {low, high} with low inclusive and high exclusive. Row i selects entry i of
     * ms_day_time_space.
     */
    private static final int[][] dayPeriodRanges = {
            {0, 1},
            {1, 6},
            {6, 12},
            {12, 13},
            {13, 18},
            {18, 19},
            {19, 24},
    };

    public static String formatTimeOfDay(Context context, long time) {
        // A time of 0 counts as unset and yields an empty string.
        if (0 == time) {
            return "";
        }

        // 25 matches no row below, so an empty date string leaves no day-period label.
        int formatedHour = 25;
        String formatedYearMon = formatDate(context.getString(R.string.ms_year_month_day_all_format_en), time);

        if (!TextUtils.isEmpty(formatedYearMon)) {
            // The hour is read from the two characters eight to six places from the end, so the
            // resource pattern must end with the hour plus six more characters; e.g. "...14:05:09"
            // yields 14.
            String h = formatedYearMon.substring(formatedYearMon.length() - 8, formatedYearMon.length() - 6);
            formatedHour = Integer.parseInt(h);
        }
        String[] dayTimeSpaces = context.getResources().getStringArray(R.array.ms_day_time_space);
        String result = "";
        // Rows cover hours 0 to 23 with no gaps or overlaps, so each parsed hour hits exactly one
        // row; e.g. hour 14 falls in {13, 18}, which is index 4.
        for (int i = 0, rangesLength = dayPeriodRanges.length; i < rangesLength; i++) {
            if ((formatedHour >= dayPeriodRanges[i][0]) && (formatedHour < dayPeriodRanges[i][1])) {
                result = dayTimeSpaces[i];
                break;
            }
        }
        String hourOfDay = formatDate(context.getString(R.string.ms_hour24_format_en), time);
        String timeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        // 未设置时按24小时制处理
        boolean is24Hour = TextUtils.isEmpty(timeFormat) || timeFormat.equals("24");
        if (is24Hour) {
            return hourOfDay;
        }

        String formatedTime = formatDate(context.getString(R.string.ms_hour12_format_en), time);

        // With a label the result is label, a space, then the time; without one the bare 12-hour
        // time is returned.
        if (!TextUtils.isEmpty(result)) {
            String[] ss = new String[]{result, " ", formatedTime};
            StringBuilder builder = new StringBuilder();
            for (String s : ss) {
                builder.append(s);
            }
            result = builder.toString();
        } else {
            result = formatedTime;
        }
        return result;
    }

    private static String formatDate(String format, long accurate_time) {
        // A new formatter per call means these static methods share no SimpleDateFormat state;
        // format accepts the boxed long as epoch milliseconds.
        SimpleDateFormat dataFormat = new SimpleDateFormat();
        dataFormat.applyPattern(format);
        return dataFormat.format(accurate_time);
    }
}
