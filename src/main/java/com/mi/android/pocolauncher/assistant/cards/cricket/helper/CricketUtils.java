/*
 * Static helpers for the cricket card. They parse cached or fetched JSON lists, detect live
 * matches, and read the stored favorite series with its "featured" default. They also check
 * calendar days for refresh throttling and build intents for the settings and web screens. The
 * parsers log and return null on any exception instead of throwing, so callers must handle a null
 * list.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.AllMatch;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.AllTournaments;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.pocolauncher.assistant.ui.WebViewActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.Calendar;
import java.util.List;

public class CricketUtils {

    private static final String tag = CricketUtils.class.getSimpleName();


    private CricketUtils() {
        // Nothing to do
    }

    /**
     * Returns null both when parsing throws and when JsonUtils yields no object.
     */
    public static List<Match> parseMatches(final String data) {
        AllMatch all = null;
        try {
            all = JsonUtils.fromJson(data, AllMatch.class);
        } catch (final Exception e) {
            LogUtil.error(tag, "error parsing match list");
        }
        return all != null ? all.getMatches() : null;
    }

    public static void openSettings(final Context context) {
        final Intent intent = new Intent(context, CricketSettingActivity.class);
        context.startActivity(intent);
    }

    public static void openWebPage(final Context context, final String title, String url) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        final Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("url", url);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public static boolean isAssistantActive() {
        return AssistHolderController.getInstance().isAssistantShown();
    }

    public static boolean hasFavoriteSeries(final Intent intent) {
        // Checks only that the key is present; its value may still be null or empty.
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("key_fav_series");
    }

    /**
     * Stops at the first match whose status equals "live" in any letter case; for example, "LIVE"
     * counts. A null list gives false.
     */
    public static boolean hasLiveMatch(final List<Match> data) {
        if (data == null) {
            return false;
        }
        for (final Match match : data) {
            if (match.getStatus().equalsIgnoreCase("live")) {
                return true;
            }
        }
        return false;
    }

    public static String getFavoriteSeries() {
        // Both a missing preference and a stored empty string fall back to "featured".
        // CricketRepository writes this key each time matches are delivered.
        final String series = PrefsUtil.getString("key_fav_series", "");
        return TextUtils.isEmpty(series) ? "featured" : series;
    }

    public static List<Tournament> parseTournaments(final String data) {
        AllTournaments all = null;
        try {
            all = JsonUtils.fromJson(data, AllTournaments.class);
        } catch (final Exception e) {
            LogUtil.error(tag, "Error parsing tournament list");
        }
        return all != null ? all.getTournaments() : null;
    }

    /**
     * Takes milliseconds as a string. A non-numeric value logs and returns false, which makes
     * CricketRefresher request again. Both calendars use the default time zone, so 23:50 yesterday
     * and 00:10 today differ in DAY_OF_YEAR and count as different days. Comparing YEAR as well
     * stops the same day-of-year in another year from matching.
     */
    public static boolean isSameDay(final String time) {
        try {
            final Calendar calLast = Calendar.getInstance();
            calLast.setTimeInMillis(Long.parseLong(time));
            final Calendar calNow = Calendar.getInstance();
            return calLast.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                    calLast.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR);
        } catch (final NumberFormatException e) {
            LogUtil.error(tag, e.toString());
            return false;
        }
    }
}
