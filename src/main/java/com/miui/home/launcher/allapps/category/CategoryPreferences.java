/*
 * Wraps a private preferences file named after the package plus "_category", with synchronized
 * string and boolean access.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallaunches.commonlib.SystemUtil;

public final class CategoryPreferences {
    private SharedPreferences prefs;

    CategoryPreferences(Context cxt) {
        prefs = SystemUtil.getNormalBaseContext().getSharedPreferences(cxt.getPackageName() + "_category", Context.MODE_PRIVATE);
    }

    public final String getAllCategory() {
        // Falls back to an empty string when the key was never written.
        return getString("cate_key_all_category", "");
    }

    public final void setAppCategoryVersion(int cateId, String version) {
        // Example: cateId 7 is stored under cate_ver_app_cate_7.
        String key = "cate_ver_app_cate_" + String.valueOf(cateId);
        putString(key, version);
    }

    final synchronized void putString(String key, String value) {
        // commit writes synchronously, so callers block until the value is saved; the instance
        // lock serializes writers.
        prefs.edit().putString(key, value).commit();
    }

    public final synchronized void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public final synchronized boolean getBoolean(String key) {
        // An unset key reads as false.
        return prefs.getBoolean(key, false);
    }

    final synchronized String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
