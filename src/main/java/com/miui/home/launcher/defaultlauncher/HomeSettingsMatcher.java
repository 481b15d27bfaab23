/*
 * Tells whether an intent opens the system home-settings page, either by its action or by naming
 * one of two known settings activities. The presenter uses it to pick the bottom-anchored guide
 * toast.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.Intent;
import android.provider.Settings;

import java.util.HashSet;

public final class HomeSettingsMatcher {
    /**
     * Exact class names compared against the intent's component; the static block fills the set
     * once.
     */
    private static HashSet<String> settingsActivities = new HashSet<>();

    static {
        settingsActivities.add("com.android.settings.Settings$HomeSettingsActivity");
        settingsActivities.add("com.android.settings.Settings$PreferredListSettingsActivity");
    }

    /**
     * 判断 intent 是否打开系统的主屏幕设置页面
     */
    public static boolean isSetDefaultIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        // setAction
        if (intent.getAction() != null && intent.getAction().equals(Settings.ACTION_HOME_SETTINGS)) {
            return true;
        }

        // setClassName
        return intent.getComponent() != null
                && settingsActivities.contains(intent.getComponent().getClassName());
    }
}
