package com.xiaomi.utils;

import android.content.Context;

import com.miui.zeus.columbus.common.AdSwitchUtils;

/**
 * Holds the user's ad switch as read by AdSwitchUtils. The value is read again by refresh once it
 * is older than one hour.
 */
public final class AdSwitchHelper {
    private static final long EXPIRE_MILLIS = 60 * 60 * 1000L;
    private static volatile boolean adClosed;
    private static volatile long refreshTime;

    private AdSwitchHelper() {
    }

    public static boolean isExpired() {
        return refreshTime == 0 || System.currentTimeMillis() - refreshTime >= EXPIRE_MILLIS;
    }

    public static void refresh(Context context) {
        adClosed = AdSwitchUtils.isAdSwitchOff(context);
        refreshTime = System.currentTimeMillis();
    }

    public static boolean isAdClosed() {
        return adClosed;
    }
}
