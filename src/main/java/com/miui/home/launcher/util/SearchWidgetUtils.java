/*
 * Attaches click tracking to the search widget and reports search clicks to analytics.
 * bindSearchWidgetClick checks the widget's provider against a fixed component. For launcher host
 * views it installs a listener that calls onSearchWidgetClick, which records a widget-type click
 * through trackSearchClick.
 */
package com.miui.home.launcher.util;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.View;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherAppWidgetHostView;
import com.miui.home.launcher.GridUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class SearchWidgetUtils {

    public static int CLICK_TYPE_WIDGET = 1;
    public static int CLICK_TYPE_OTHER = 2;

    public static ComponentName getSearchWidgetComponent() {
        return new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider");
    }

    public static void bindSearchWidgetClick(AppWidgetHostView view, AppWidgetProviderInfo info, ItemInfo model) {
        // The new listener replaces any click listener already set on the view. Views of other
        // providers are left untouched.
        if (SearchWidgetUtils.getSearchWidgetComponent().equals(info.provider) && view instanceof LauncherAppWidgetHostView) {
            view.setOnClickListener(viewForListener -> {
                onSearchWidgetClick(model, viewForListener);
            });
        }
    }

    public static void trackSearchClick(ItemInfo itemInfo, int type) {
        if (itemInfo == null) {
            return;
        }

        // Nothing is sent unless the remote flag is on. Position is reported one-based, so item
        // position 0 is sent as 1, together with the current grid row count.
        if (RemoteConfig.mInstance.getBoolean("analytics_proportion")) {
            AnalyticsEvent.create("SearchView_Click")
                    .put("type", type)
                    .put("position", itemInfo.position + 1)
                    .put("row", GridUtils.getRowCount())
                    .send();
        }
    }

    @SensorsDataInstrumented
    private static void onSearchWidgetClick(ItemInfo itemInfo, View view) {
        trackSearchClick(itemInfo, SearchWidgetUtils.CLICK_TYPE_WIDGET);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
