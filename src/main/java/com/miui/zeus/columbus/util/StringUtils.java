/*
 * Null-tolerant helper: nullToEmpty turns null into "" and returns any other string unchanged.
 */
package com.miui.zeus.columbus.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
