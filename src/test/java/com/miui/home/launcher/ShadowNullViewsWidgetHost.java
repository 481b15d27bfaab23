package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetHostView;
import org.robolectric.util.ReflectionHelpers;

/** As the platform does, a widget host given no views shows its default view (Robolectric's shadow fails on it). */
@Implements(AppWidgetHostView.class)
public class ShadowNullViewsWidgetHost extends ShadowAppWidgetHostView {
    @RealObject
    private AppWidgetHostView real;

    @Implementation
    @Override
    protected void updateAppWidget(RemoteViews remoteViews) {
        if (remoteViews != null) {
            super.updateAppWidget(remoteViews);
            return;
        }
        View defaultView = ReflectionHelpers.callInstanceMethod(real, "getDefaultView");
        real.removeAllViews();
        real.addView(defaultView);
    }
}
