/*
 * Reads and writes single values in the app-private SharedPreferences file "poco_assistant". The
 * file is opened from SystemUtil's base context on every call, never from a caller's Context. Each
 * put opens its own editor and calls apply, so the in-memory value changes at once while the disk
 * write happens asynchronously.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallaunches.commonlib.SystemUtil;

/**
 * SharedPreference 存取
 */
public final class PrefsUtil {

    public static SharedPreferences getPrefs() {
        return SystemUtil.getNormalBaseContext().getSharedPreferences("poco_assistant", Context.MODE_PRIVATE);
    }

    public static Boolean  getBoolean(String key) {
        // A key that was never written reads as true.
        return getPrefs().getBoolean(key, true);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor sharedPreferences = getPrefs().edit();
        sharedPreferences.putInt(key, value);
        sharedPreferences.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor sharedPreferences = getPrefs().edit();
        sharedPreferences.putLong(key, value);
        sharedPreferences.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor sharedPreferences = getPrefs().edit();
        sharedPreferences.putString(key, value);
        sharedPreferences.apply();
    }

    public static void putBoolean(String key, boolean value){
        SharedPreferences.Editor sharedPreferences = getPrefs().edit();
        sharedPreferences.putBoolean(key, value);
        sharedPreferences.apply();
    }

    public static int getInt(String key, int defval){
        return getPrefs().getInt(key, defval);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static long getLongWithDefault(String kePrayerSwitch,int defaultValue) {
        // The int default widens to long and is returned only when the key is absent.
        return getPrefs().getLong(kePrayerSwitch, defaultValue);
    }
}
