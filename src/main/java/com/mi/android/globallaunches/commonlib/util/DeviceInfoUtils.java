/*
 * Identifies the device from android.os.Build fields. isMiui tests several Build strings for MIUI
 * or Xiaomi markers. getBrand maps Build.BRAND onto PhoneBrand, and isVivo reuses it.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.os.Build;
import android.text.TextUtils;

public final class DeviceInfoUtils {
    public enum PhoneBrand {XIAOMI, VIVO, SAMSUNG, HUAWEI, HONOR, UNKNOWN}

    /**
     * 是否miui
     */
    public static boolean isMiui() {
        // The checks run in order and the first match returns true. Only DISPLAY is upper-cased
        // and only MANUFACTURER is compared ignoring case, so the MODEL, DEVICE and PRODUCT tests
        // are case-sensitive.
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI")) {
            return true;
        }
        if (Build.MODEL != null && Build.MODEL.contains("MI-ONE")) {
            return true;
        }
        if (Build.DEVICE != null && Build.DEVICE.contains("mione")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        return Build.PRODUCT != null && Build.PRODUCT.contains("mione");

    }

    public static PhoneBrand getBrand() {
        String brand;
        PhoneBrand result = PhoneBrand.UNKNOWN;

        brand = Build.BRAND;
        // A null or empty brand yields UNKNOWN.
        if (TextUtils.isEmpty(brand)) {
            return result;
        }

        brand = brand.toLowerCase();
        // Matching is by lower-cased substring and the first branch wins, so a brand naming two
        // makers gets whichever comes earlier in this chain.
        if (brand.contains("vivo")) {
            result = PhoneBrand.VIVO;
        } else if (brand.contains("xiaomi")) {
            result = PhoneBrand.XIAOMI;
        } else if (brand.contains("samsung")) {
            result = PhoneBrand.SAMSUNG;
        } else if (brand.contains("huawei")) {
            result = PhoneBrand.HUAWEI;
        } else if (brand.contains("honor")) {
            result = PhoneBrand.HONOR;
        }

        return result;
    }

    public static boolean isVivo() {
        return getBrand() == PhoneBrand.VIVO;
    }
}
