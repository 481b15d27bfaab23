/*
 * Wraps one private SharedPreferences file, launcher_sharedpreference, with typed get and put
 * helpers. Every call goes through getSharedPreferences. On API 24 and later that opens the file
 * from device-protected storage, so values can be read before the user unlocks the device; on
 * older versions it uses the given context. Nothing here copies values between the two locations.
 * Writes use apply, so the in-memory values change at once and the disk write happens later.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class PreferenceUtils {
    public static final String APP_VERSION = "app_version";
    public static final String CURRENT_WALLPAPER_INFO = "currentWallpaperInfo";
    private static final String PREF_NAME = "launcher_sharedpreference";

    private PreferenceUtils() {
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private static Context getContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; reading a key with a getter of a different type than it
        // was stored with throws ClassCastException.
        return getContext(context).getSharedPreferences("launcher_sharedpreference", 0);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        // The returned set must not be modified; change a copy and store it with putStringSet.
        return getSharedPreferences(context).getStringSet(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        getSharedPreferences(context).edit().putStringSet(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Skips the edit when the key is absent, so removing a missing key does nothing.
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
