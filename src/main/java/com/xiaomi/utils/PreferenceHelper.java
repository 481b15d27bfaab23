/*
 * Reads and writes long and string values in a SharedPreferences file named by the caller, using
 * the context held by MiAdManager. Every access goes through getSharedPreferences2, so when the
 * name is empty, no context exists or lookup throws, writes do nothing and reads return the
 * caller's default.
 */
package com.xiaomi.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.zeus.logger.LogUtils;
import com.xiaomi.miglobaladsdk.MiAdManager;

public final class PreferenceHelper {

    /**
     * Built once at class load; an app id "abc" gives "miadsdk_abc", and a null id gives
     * "miadsdk_null".
     */
    public static final String DEFAULT_PREF_NAME = String.format("%s_%s", "miadsdk", MiAdManager.getAppId());
    private String preferenceName;

    public PreferenceHelper(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public SharedPreferences getSharedPreferences2() {
        try {
            if (TextUtils.isEmpty(this.preferenceName) || MiAdManager.getContext() == null) {
                LogUtils.logWarning("PreferenceHelper", "PreferenceName or context is null");
                return null;
            }

            // Mode 0 is MODE_PRIVATE.
            SharedPreferences sharedPreferences = MiAdManager.getContext().getSharedPreferences(this.preferenceName, 0);
            return sharedPreferences;
        } catch (Throwable throwable) {
            LogUtils.logError("PreferenceHelper", "Get gaid error", throwable);
            return null;
        }
    }

    public SharedPreferences.Editor getEditor() {
        SharedPreferences sp = getSharedPreferences2();
        return sp != null?sp.edit(): null;
    }

    /**
     * apply updates memory at once and writes to disk in the background; the value is silently
     * dropped when no editor is available.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.getEditor();
        if(editor != null) {
            editor.putLong(key, value);
            editor.apply();
            return;
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
            return;
        }
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sharedPreferences = this.getSharedPreferences2();
        return sharedPreferences != null ? sharedPreferences.getLong(key, defaultValue) : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences sharedPreferences = this.getSharedPreferences2();
        return sharedPreferences != null ? sharedPreferences.getString(key, defaultValue) : defaultValue;
    }
}
