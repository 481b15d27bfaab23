package com.miui.home.gamebooster.prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.WebViewActivity;

import java.net.URISyntaxException;

/**
 * Settings of the game feed, kept in GameCenterContext's preferences, the device fields of its
 * requests, and how its links open.
 */
public final class BannerSettings {
    /**
     * Cards older than this are fetched again when the feed page is shown.
     */
    public static final long REFRESH_INTERVAL = 30 * 60 * 1000L;

    private static final String KEY_HEADER_SHOWN = "header_shown";
    private static final String KEY_LAST_LOAD_TIME = "last_load_time";

    private static SharedPreferences prefs;

    /**
     * Needs GameCenterContext.init first.
     */
    public static void init() {
        prefs = GameCenterContext.getPrefs();
    }

    // The device fields are sent as the launcher's commercial config request sends them.
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceId() {
        return Build.MODEL;
    }

    public static String getDeviceCode() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.PRODUCT;
    }

    public static String getType() {
        return "stable";
    }

    public static boolean isHeaderShown() {
        return prefs.getBoolean(KEY_HEADER_SHOWN, false);
    }

    public static void markHeaderShown() {
        prefs.edit().putBoolean(KEY_HEADER_SHOWN, true).apply();
    }

    public static void saveLastLoadTime(long time) {
        prefs.edit().putLong(KEY_LAST_LOAD_TIME, time).apply();
    }

    public static long getLastRefreshTime() {
        return prefs.getLong(KEY_LAST_LOAD_TIME, 0L);
    }

    /**
     * Cards loaded for the old region are stale: the next showing fetches again.
     */
    public static void onRegionChanged() {
        if (prefs != null) {
            saveLastLoadTime(0L);
        }
    }

    public static void setClickAction(Runnable action, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(v -> action.run());
            }
        }
    }

    /**
     * Any link that is not a web page opens in the app that handles it.
     */
    public static boolean isInternalLink(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    public static void openInternalLink(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            GameFeedLogger.logError(e);
        }
    }

    public static void openWebLink(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
