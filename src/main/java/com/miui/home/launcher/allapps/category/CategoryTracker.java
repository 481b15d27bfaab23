/*
 * Sends the Enter_Edit_App_Group analytics event with its source and mirrors each action to the
 * log under the CategoryReport tag.
 */
package com.miui.home.launcher.allapps.category;

import android.util.Log;

import com.mi.launcher.analytics.AnalyticsEvent;

public final class CategoryTracker {
    public static void reportEnterEditAppGroup(int source) {
        AnalyticsEvent.create("Enter_Edit_App_Group").put("source", source).report();
        logAction("Enter_Edit_App_Group", String.valueOf(source));
    }

    public static void logAction(String eventName, String cateName) {
        Log.i("CategoryReport", " category action:" + eventName + " cate name: " + cateName);
    }
}
