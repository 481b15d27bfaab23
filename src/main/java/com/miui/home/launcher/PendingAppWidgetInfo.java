package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * Widget chosen by the user but not yet bound to an id, with itemType 6. containerId and cellIndex
 * start at -1000 and -1.
 */
public final class PendingAppWidgetInfo extends ItemInfo {
    public AppWidgetProviderInfo providerInfo;
    public int containerId = -1000;
    int cellIndex = -1;
    /** The id allocated for the widget while its configure activity runs. */
    public int appWidgetId = -1;

    public PendingAppWidgetInfo(AppWidgetProviderInfo info) {
        this.itemType = 6;
        this.providerInfo = info;
    }

    @Override
    public final Object clone() {
        // Returns super.copy() cast to this type, not the result of Object.clone.
        return (PendingAppWidgetInfo) super.copy();
    }
}
