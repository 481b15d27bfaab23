package com.miui.zeus.columbus.common;

import android.content.Context;
import android.provider.Settings;

public final class AdSwitchUtils {
    private AdSwitchUtils() {
    }

    /**
     * True when the user has turned ads off: the system setting "ad_switch_off" is 1. A device
     * without that setting shows ads.
     */
    public static boolean isAdSwitchOff(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "ad_switch_off", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
