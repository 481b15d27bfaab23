/*
 * Click listener that closes the launcher menu and then reports the click to the analytics
 * auto-track helper.
 */
package com.miui.home.launcher;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

final class Launcher$47 implements View.OnClickListener {
    final Launcher this$0;

    Launcher$47(Launcher launcher) {
        this.this$0 = launcher;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        this.this$0.setMenuShowing(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
