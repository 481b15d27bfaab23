package com.miui.zeus.common.android;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, a hidden class, by reflection. Any failure gives the default.
 */
public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String get(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
