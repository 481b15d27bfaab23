/*
 * Thin static wrappers that read and write MiuiSettings values (system, per-user, global and
 * SettingsCloudData), FeatureParser flags and SystemProperties. Each method makes exactly one
 * library call and returns its result, or nothing for putBooleanToCurrentUser. The current-user
 * variants fix the user id at -2, and the one-argument boolean read also fixes the default at
 * false.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;

import miui.os.SystemProperties;
import miui.util.FeatureParser;

public class MiuiSettingsUtils {
    /**
     * Setting keys offered to callers; none of the methods in this class refers to them.
     */
    public static final String CLAUSE_AGREED = "clause_agreed";
    public static final String CURRENT_LIVE_WALLPAPER_PACKAGENAME = "current_live_wallpaper_packagename";
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String FORCE_IMMERSIVE_NAV_BAR = "force_immersive_nav_bar";
    public static final String LOCK_WALLPAPER_PROVIDER_AUTHORITY = "lock_wallpaper_provider_authority";
    public static final String MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS = "miui_home_enable_auto_fill_empty_cells";
    public static final String MIUI_HOME_LOCK_SCREEN_CELLS = "miui_home_lock_screen_cells";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";
    public static final String MIUI_RECENTS_SHOW_MEM_INFO = "miui_recents_show_mem_info";
    public static final String MIUI_RECENTS_SHOW_RECOMMEND = "miui_recents_show_recommend";

    // -2 selects the current user
    public static boolean getBooleanFromCurrentUser(ContentResolver cr, String name) {
        return MiuiSettings.System.getBooleanForUser(cr, name, false, -2);
    }

    /**
     * Same current-user lookup as the overload above, but with the caller's default in place of
     * false.
     */
    public static boolean getBooleanFromCurrentUser(ContentResolver cr, String name, boolean def) {
        return MiuiSettings.System.getBooleanForUser(cr, name, def, -2);
    }

    /**
     * Reads a device feature value through FeatureParser instead of the ContentResolver-backed
     * settings store.
     */
    public static boolean getBooleanFromFeatureParse(String key, boolean defaultValue) {
        return FeatureParser.getBoolean(key, defaultValue);
    }

    /**
     * Reads without a user id, whereas the CurrentUser methods pass -2.
     */
    public static boolean getBooleanFromSystem(ContentResolver cr, String name, boolean defaultValue) {
        return MiuiSettings.System.getBoolean(cr, name, defaultValue);
    }

    /**
     * key and subKey together select the cloud data entry, and def is passed as the default.
     */
    public static boolean getCloudDataBoolean(ContentResolver cr, String key, String subKey, boolean def) {
        return MiuiSettings.SettingsCloudData.getCloudDataBoolean(cr, key, subKey, def);
    }

    public static long getCloudDataLong(ContentResolver cr, String key, String subKey, long def) {
        return MiuiSettings.SettingsCloudData.getCloudDataLong(cr, key, subKey, def);
    }

    public static float getFloatFromFeatureParse(String key, float defaultValue) {
        return FeatureParser.getFloat(key, defaultValue);
    }

    public static boolean getGlobalBoolean(ContentResolver cr, String name) {
        return MiuiSettings.Global.getBoolean(cr, name);
    }

    /**
     * Reads a system property rather than a setting, so no ContentResolver is needed.
     */
    public static int getIntFromSystemProperties(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static String getStringFromSystem(ContentResolver cr, String name) {
        return MiuiSettings.System.getString(cr, name);
    }

    public static String getStringFromSystemProperites(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean isEnabledForceTouch(Context context) {
        return MiuiSettings.ForceTouch.isEnabled(context);
    }

    /**
     * Writes for the current user (-2) and, unlike putBooleanToSystem, returns nothing to the
     * caller.
     */
    public static void putBooleanToCurrentUser(ContentResolver cr, String name, boolean value) {
        MiuiSettings.System.putBooleanForUser(cr, name, value, -2);
    }

    /**
     * Returns the library's result for the write.
     */
    public static boolean putBooleanToSystem(ContentResolver cr, String name, boolean value) {
        return MiuiSettings.System.putBoolean(cr, name, value);
    }

    public static boolean putStringToSystem(ContentResolver cr, String name, String value) {
        return MiuiSettings.System.putString(cr, name, value);
    }
}
