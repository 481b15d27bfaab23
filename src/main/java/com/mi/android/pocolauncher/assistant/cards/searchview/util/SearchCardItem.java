/*
 * Keeps the show, click and close state of a search-card head icon in shared preferences through
 * PrefsUtil, and opens the target behind it. The enum has one constant, but every method is static
 * and keeps its state in preferences rather than in the constant. The save methods write keys that
 * the query methods read back: saveHeadIconHasShow keeps the config id, click flag and show count
 * read by hasShowTwice and isSameHeadIconShowed, and saveHeadIconCloseTime feeds isClosing.
 * saveBannerShowReport feeds needReportBannerShow, saveLastClosedConfigId feeds hasClosedByUser,
 * and saveLatestBannerId feeds getLatestBannerId. Only startActivity reads its Context argument.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.IntentSupportChecker;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

public enum SearchCardItem {
    mInstantce;

    /**
     * Length of the window that isClosing measures from the saved close time: 86,400,000 ms.
     */
    private static final long CLOSE_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);
    public static final String HEAD_SHOW_REPORT_TIME = "head_show_report_time";
    public static final String HEAD_LAST_CLOSED_CONFIG_ID = "head_last_closed_config_id";
    public static final String HEAD_ICON_SHOW_TIMES = "head_icon_show_times";
    public static final String HEAD_HAS_CLICK = "head_has_click";
    public static final String HEAD_ICON_CLOSE_TIME = "head_icon_close_time";
    public static final String HEAD_SHOW_TIMES = "head_show_times";
    public static final String HEAD_CONFIG_ID = "head_config_id";
    public static final String HEAD_CONFIG_ALREADY_SHOWED_ID = "head_config_already_showed_id";

    /**
     * Returns the empty string until saveLatestBannerId has stored a value.
     */
    public static String getLatestBannerId(final Context context) {
        return PrefsUtil.getString(HEAD_CONFIG_ALREADY_SHOWED_ID, "");
    }

    /**
     * Compares against the id stored by saveLastClosedConfigId, so it is true only for the exact
     * id closed most recently; closing a second id replaces the first.
     */
    public static boolean hasClosedByUser(final Context context, final String weatherBannerConfigId) {
        return TextUtils.equals(weatherBannerConfigId,
                PrefsUtil.getPrefs().getString(HEAD_LAST_CLOSED_CONFIG_ID, ""));
    }

    /**
     * An empty or null id returns true. Otherwise it is true only when the id is the one
     * saveHeadIconHasShow stored, no click is recorded and the count is at least 2. For example,
     * count 2 with no click gives true, and a later click gives false.
     */
    public static boolean hasShowTwice(final Context context, final String weatherBannerConfigId) {
        if (TextUtils.isEmpty(weatherBannerConfigId)) {
            return true;
        }
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final String configId = prefs.getString(HEAD_CONFIG_ID, "");
        final int show = prefs.getInt(HEAD_SHOW_TIMES, 0);
        final boolean hasClick = prefs.getBoolean(HEAD_HAS_CLICK, false);
        new StringBuilder("hasShowTwice:hasClick ").append(hasClick).append("; showTimes: ").append(show);
        return TextUtils.equals(weatherBannerConfigId, configId) && !hasClick && show >= 2;
    }

    /**
     * True for 24 hours after saveHeadIconCloseTime. With no saved time the default 0 puts the
     * window's end at 86,400,000 ms after the epoch, so any current clock gives false.
     */
    public static boolean isClosing(final Context context) {
        final long closeTime = PrefsUtil.getLongWithDefault(HEAD_ICON_CLOSE_TIME, 0);
        return System.currentTimeMillis() < closeTime + CLOSE_INTERVAL_MS;
    }

    /**
     * An empty or null id counts as already shown. Otherwise it checks only whether the id equals
     * the last one saved under HEAD_CONFIG_ID.
     */
    public static boolean isSameHeadIconShowed(final Context context, final String weatherBannerConfigId) {
        if (TextUtils.isEmpty(weatherBannerConfigId)) {
            return true;
        }
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        return TextUtils.equals(weatherBannerConfigId, prefs.getString(HEAD_CONFIG_ID, ""));
    }

    /**
     * Throttles show reports to one per five minutes. The default 1 makes the first call true, and
     * after a save at time T it stays false until T + 300,000 ms has passed.
     */
    public static boolean needReportBannerShow(final Context context) {
        final long lastBannerShowTime = PrefsUtil.getLong(HEAD_SHOW_REPORT_TIME, 1L);
        return System.currentTimeMillis() > lastBannerShowTime + TimeUnit.MINUTES.toMillis(5);
    }

    public static void saveBannerShowReport(final Context context) {
        PrefsUtil.putLong(HEAD_SHOW_REPORT_TIME, System.currentTimeMillis());
    }

    /**
     * Writes only the config id, and under the same key that saveHeadIconHasShow and the two id
     * checks use. It records no close time; saveHeadIconCloseTime does that.
     */
    public static void saveHeadIconCloseData(final Context context, final String weatherBannerConfigId) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        prefs.edit().putString(HEAD_CONFIG_ID, weatherBannerConfigId).apply();
    }

    public static void saveHeadIconCloseTime(final Context context) {
        PrefsUtil.getPrefs().edit()
                .putLong(HEAD_ICON_CLOSE_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Records one display of the icon for configId. With "A" stored, count 1 and no click, another
     * "A" with click=false stores count 2. Passing "B" resets the count and stores 1. A click
     * stores hasClick=true and count 1, and later shows of the same id keep both values unchanged.
     */
    public static void saveHeadIconHasShow(final Context context, final boolean click, final String configId) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        boolean hasClick = prefs.getBoolean(HEAD_HAS_CLICK, false);
        int showCount;
        final String savedConfigId = PrefsUtil.getPrefs().getString(HEAD_CONFIG_ID, "");
        // to judge if same configId
        boolean sameId = true;
        // An empty saved id counts as the same id, so the first recorded show keeps the stored
        // count.
        if (!TextUtils.isEmpty(savedConfigId) && !TextUtils.equals(configId, savedConfigId)) {
            sameId = false;
        }

        // Parsed as click || (hasClick && sameId): a new click always sets the flag, and an old
        // click carries over only for the same id.
        if (click || hasClick && sameId) {
            hasClick = true;
        } else {
            hasClick = false;
        }
        editor.putBoolean(HEAD_HAS_CLICK, hasClick);
        editor.putString(HEAD_CONFIG_ID, configId);

        showCount = 0;
        // The count grows only while the same id is still unclicked; any other case restarts it,
        // so it is stored as 1.
        if (!hasClick && sameId) {
            showCount = prefs.getInt(HEAD_SHOW_TIMES, 0);
        }

        editor.putInt(HEAD_SHOW_TIMES, showCount + 1);
        // All puts go out in one apply, so the flag, id and count change together in memory before
        // the asynchronous write to disk.
        editor.apply();
    }

    public static void saveLastClosedConfigId(final Context context, final String weatherBannerConfigId) {
        PrefsUtil.getPrefs().edit()
                .putString(HEAD_LAST_CLOSED_CONFIG_ID, weatherBannerConfigId)
                .apply();
    }

    public static void saveLatestBannerId(final Context context, final String weatherBannerConfigId) {
        PrefsUtil.getPrefs().edit().putString(HEAD_CONFIG_ALREADY_SHOWED_ID, weatherBannerConfigId).apply();
    }

    /**
     * Does nothing if context is null or both name and pkg are empty. A non-empty name wins: it is
     * parsed as an intent URI and launched if IntentSupportChecker accepts it. Otherwise name is
     * opened as the data of an ACTION_VIEW intent. pkg is used only when name is empty, through
     * AppUtil.openUri. An ActivityNotFoundException from either launch is caught, so a failed
     * launch just does nothing.
     */
    public static void startActivity(final Context context, final String name, final String pkg) {
        if (context == null
                || TextUtils.isEmpty(name) && TextUtils.isEmpty(pkg)) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(name) && context != null) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(name, 0);
                } catch (URISyntaxException e) { }

                boolean supportIntent = IntentSupportChecker.isIntentAvailable(context, intent);
                try {
                    if (supportIntent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When SystemUtil.isMiuiSystem() is true, the intent is pinned to the
                        // browser package and carries an application id extra, so it resolves only
                        // inside that package.
                        if (SystemUtil.isMiuiSystem()) {
                            intent.putExtra("com.android.browser.application_id", "poco_vault");
                            intent.setPackage("com.android.browser");
                        }
                        context.startActivity(intent);
                    } else {
                        // Fallback when the parsed intent is not accepted: the raw name string is
                        // used as a URI to view.
                        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(name));
                        if (SystemUtil.isMiuiSystem()) {
                            viewIntent.putExtra("com.android.browser.application_id", "poco_vault");
                            viewIntent.setPackage("com.android.browser");
                        }
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewIntent);
                    }
                } catch (ActivityNotFoundException e) { }
            }
        } else {
            if (!TextUtils.isEmpty(pkg)) {
                AppUtil.openUri(context, pkg);
            }
        }
    }
}
