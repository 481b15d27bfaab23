/*
 * Thin wrappers that pass each tag and message straight to android.util.Log at debug, warning or
 * error level.
 */
package com.miui.calendar.util;

import android.util.Log;

/**
 * Log output of the calendar client, through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
