/*
 * Reports whether the stored notification badge mode is circle style, mode 0.
 */
package com.miui.home.settings;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class NotificationBadgeHelper {

    public static boolean isCircleBadgeMode() {
        return DefaultPrefManager.sInstance.getNotificationBadgeMode() == 0;
    }
}
