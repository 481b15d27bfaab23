/*
 * A widget host view that stands in for a widget that is not ready yet. With no remote views it
 * shows an inflated placeholder holding the widget's icon with a progress overlay. Tapping the
 * placeholder opens the market details page for the provider's package. The placeholder and its
 * icon reference are built once, lazily, and reused on later calls.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PendingAppWidgetHostView extends LauncherAppWidgetHostView implements View.OnClickListener {
    public PendingAppIcon icon;
    public LauncherAppWidgetInfo info;
    private View defaultView;

    public PendingAppWidgetHostView(Context context, Launcher launcher, LauncherAppWidgetInfo info) {
        super(context, launcher);
        this.info = info;
        setBackgroundColor(ContextCompat.getColor(context, R.color.preview_background));
        // Null remote views make the host fall back to getDefaultView, so the placeholder appears
        // at once. The info field must already be set here, because getDefaultView reads it.
        updateAppWidget(null);
    }

    @Override
    protected View getDefaultView() {
        if (defaultView == null) {
            defaultView = LayoutInflater.from(getContext()).inflate(
                    R.layout.appwidget_not_ready, this, false);
            defaultView.setOnClickListener(this);
            icon = (PendingAppIcon) defaultView.findViewById(R.id.image);
            // Falls back to the platform's default app icon and stores it back on info, so later
            // uses see the same drawable.
            if (info.icon == null) {
                info.icon = ContextCompat.getDrawable(getContext(), android.R.mipmap.sym_def_app_icon);
            }
            icon.setImageDrawable(info.icon);
            icon.setProgress(info.minSpanX);
        }
        return defaultView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any failure, such as a missing provider name or no activity able to open the market URI,
        // is printed and ignored. The click is still tracked afterward.
        try {
            String packageName = info.providerName.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherApplication.startLauncherActivityWithView(MainApplication.getCurrentDelegate(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight, int maxWidth, int maxHeight) {}
}
