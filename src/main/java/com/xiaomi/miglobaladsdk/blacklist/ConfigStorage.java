/*
 * Reads the blacklist settings from preferences named MiAdBlacklistConfig and builds the keyword
 * file path in the app's files directory. Missing version and last-modified read as -1, which the
 * loader treats as never fetched.
 */
package com.xiaomi.miglobaladsdk.blacklist;

import android.content.Context;

import com.xiaomi.utils.PreferenceHelper;

final class ConfigStorage {
    private Context context;

    ConfigStorage(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper on each call, and every read and write in this package goes through it.
     */
    static PreferenceHelper getPrefs() {
        return new PreferenceHelper("MiAdBlacklistConfig");
    }

    static long getVersion() {
        return getPrefs().getLong("version", -1L);
    }

    static long getLastModified() {
        return getPrefs().getLong("lastmodified", -1L);
    }

    static long getCacheTime() {
        return getPrefs().getLong("cacheTime", ConfigStorage.defaultCacheTime.longValue());
    }

    final String getFilePath() {
        return (new StringBuilder()).append(context.getFilesDir()).append("/").append("MiAdBlacklistConfig").toString();
    }

    /**
     * In milliseconds, since it is added to a currentTimeMillis stamp.
     */
    public static final Long defaultCacheTime = 43200000L;
}
