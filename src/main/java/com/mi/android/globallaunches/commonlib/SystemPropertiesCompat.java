package com.mi.android.globallaunches.commonlib;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties. When that class or its
 * method can't be reached, every read gives the default.
 */
public final class SystemPropertiesCompat {
    private static Method sGet;

    private SystemPropertiesCompat() {
    }

    /**
     * An absent property gives "".
     */
    public static String get(String key) {
        return get(key, "");
    }

    /**
     * An absent or empty property gives def.
     */
    public static String get(String key, String def) {
        try {
            if (sGet == null) {
                sGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            String value = (String) sGet.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
