/*
 * Reports a search-card click to analytics off the calling thread. reportSearchCardClick hands the
 * work to ThreadDispatcher's background runner. trackSearchCardClick then looks up the search
 * activity key and sends a "SearchView" event with that key as type and source 2. Any exception is
 * logged and dropped, so an analytics failure does not reach the background runner.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview.util;

import android.content.Context;

import com.mi.android.globallaunches.commonlib.util.GlobalSearchManager;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.launcher.analytics.AnalyticsEvent;

public final class SearchCardTracker {

    public static void reportSearchCardClick(final Context context) {
        ThreadDispatcher.Instance.runInBackground(() -> trackSearchCardClick(context));
    }


    private static void trackSearchCardClick(final Context context) {
        try {
            final int searchActivityKey = GlobalSearchManager.getSearchActivityKey(context);

            // A key of -1 means no search activity was found, and nothing is reported.
            if (searchActivityKey != -1) {
                AnalyticsEvent.newEvent("SearchView")
                        .put("type", searchActivityKey).put("source",2).report();
            }
        } catch (final Exception e) {
            LogUtil.error("SearchUtil", "startGlobalSearch ", e);
        }
    }
}
