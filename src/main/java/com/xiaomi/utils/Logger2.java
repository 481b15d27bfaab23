/*
 * Writes Android log lines under a MIADSDK- prefixed tag when the fixed level allows.
 */
package com.xiaomi.utils;

import android.util.Log;

public final class Logger2 {
    /**
     * At level 1, error lines are written and info lines are dropped, since info needs 2 or more.
     */
    private static int logLevel = 1;

    private static String buildTag(String tag) {
        return "MIADSDK-".concat(String.valueOf(tag));
    }

    public static void info(String tag, String msg) {
        if (logLevel >= 2) {
            Log.i(buildTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel >= 0) {
            Log.e(buildTag(tag), msg);
        }
    }
}
