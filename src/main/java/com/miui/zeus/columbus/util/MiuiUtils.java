package com.miui.zeus.columbus.util;

import android.content.ContentResolver;
import android.content.Context;

import com.miui.zeus.common.android.SystemPropertyUtils;

/**
 * Facts about the ROM build the device runs.
 */
public final class MiuiUtils {
    private MiuiUtils() {
    }

    /**
     * True on international (global) builds, whose device name ends in "_global".
     */
    public static boolean isInternational() {
        return SystemPropertyUtils.get("ro.product.mod_device", "").contains("_global");
    }

    /**
     * The ROM's personalized-ad setting, read by reflection. Without it, false.
     */
    public static boolean isPersonalizedAdEnabled(Context context) {
        try {
            Object enabled = Class.forName("android.provider.MiuiSettings$Ad")
                    .getMethod("isPersonalizedAdEnabled", ContentResolver.class)
                    .invoke(null, context.getContentResolver());
            return Boolean.TRUE.equals(enabled);
        } catch (Exception e) {
            return false;
        }
    }
}
