/*
 * Widget host whose every hosted widget view is a LauncherAppWidgetHostView tied to the launcher,
 * whatever the widget id or provider.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public final class LauncherAppWidgetHost extends AppWidgetHost {
    private Launcher launcher;

    public LauncherAppWidgetHost(Context context, Launcher launcher) {
        // 1024 is the host id the platform uses to keep this host's widget ids apart from other
        // hosts'.
        super(context, 1024);
        this.launcher = launcher;
    }

    protected final AppWidgetHostView onCreateView(Context context,
                                                   int appWidgetId,
                                                   AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context, launcher);
    }
}
