/*
 * Wraps one private SharedPreferences file, opened through the shared application context, for
 * reading and writing integers.
 */
package com.miui.zeus.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private SharedPreferences prefs;

    /**
     * Throws IllegalStateException if GlobalHolder2.init has not run yet.
     */
    public PreferenceStore(String prefsName) {
        this.prefs = GlobalHolder2.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public final int getInt(String key) {
        // A missing key reads as 0.
        return this.prefs.getInt(key, 0);
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(key, value);
        // apply updates memory at once and persists in the background, so the call does not block.
        edit.apply();
    }
}
