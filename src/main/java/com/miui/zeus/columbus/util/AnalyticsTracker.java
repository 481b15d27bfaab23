package com.miui.zeus.columbus.util;

import com.miui.zeus.columbus.common.GlobalHolder;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /**
     * Sends the action to the tracker named by configKey, on behalf of the system ad app.
     */
    public static void track(String configKey, AdAction action) {
        Analytics.getInstance(GlobalHolder.getApplicationContext()).getTracker(configKey)
                .track("com.miui.systemAdSolution", action);
    }
}
