/*
 * Static helpers over one private SharedPreferences file of the news module. Every accessor goes
 * through getPrefs, which also fills the static list of supported language codes from resources on
 * first use. getLanguage checks the device language against that list.
 */
package com.mi.android.newsflow.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.newsflow.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class NewsPrefs {
    private static ArrayList<String> languageCodes = null;

    public static long getLong2(String key) {
        // A missing key reads as 0.
        return getPrefs().getLong(key, 0L);
    }

    public static SharedPreferences getPrefs() {
        Context application = NewsEnv.getInstance().getContext();
        // Refilled while null or empty, so an empty resource array is read again on every call.
        if (languageCodes == null || languageCodes.isEmpty()) {
            String[] array = application.getResources().getStringArray(R.array.nf_news_lan_code);
            languageCodes = new ArrayList<>();
            languageCodes.addAll(Arrays.asList(array));
        }
        return application.getSharedPreferences("news_flow_module_shard_preference", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this call sees the new value.
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * languageCodes is only filled by getPrefs, so it is called before the check. A stored
     * "nf_language" always wins over the locale-derived default.
     */
    public static String getLanguage() {
        getPrefs();
        Context context = NewsEnv.getInstance().getContext();
        String language = LocaleUtils.getLanguage(context);
        if (TextUtils.isEmpty(language) || languageCodes == null
                || !languageCodes.contains(language.toLowerCase())) {
            language = "en";
        }
        return getString2("nf_language", language);
    }

    public static String getString2(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static int getNewsFlowSwitch() {
        // A missing switch reads as 0.
        return getPrefs().getInt("nf_news_flow_switch", 0);
    }

}
