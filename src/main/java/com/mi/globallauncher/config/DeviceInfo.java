/*
 * Reads device identifiers for request parameters and holds the region string that RequestSigner
 * stores.
 */
package com.mi.globallauncher.config;

import android.annotation.SuppressLint;
import android.os.Build;

import java.lang.reflect.Method;

public final class DeviceInfo {

    /**
     * Written by RequestSigner.buildParams on each call; it is null until the first call.
     */
    static String region;

    public static String getDevice() {
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Throwable t) {
            t.getMessage();
        }
        return device;
    }

    public static String getProduct() {
        String product = "";
        try {
            product = Build.PRODUCT;
        } catch (Throwable t) {
            t.getMessage();
        }
        return product;
    }

    /**
     * Calls the hidden SystemProperties.get through reflection. Any failure, such as a missing
     * class or method, returns defaultValue. The method is static, so the receiver passed to
     * invoke is ignored.
     */
    @SuppressLint("PrivateApi")
    static String getSystemProperty(String propName, String defaultValue) {
        String value;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class, String.class);
            value = (String) m.invoke(c, propName, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
}
