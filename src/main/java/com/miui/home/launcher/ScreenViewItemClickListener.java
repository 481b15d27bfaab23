/*
 * Forwards a click on one of a screen view's items to that screen view, as the child's index in
 * its item container, then records the click for analytics.
 */
package com.miui.home.launcher;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

final class ScreenViewItemClickListener implements View.OnClickListener {
    final ScreenView screenView;

    ScreenViewItemClickListener(ScreenView screenView) {
        this.screenView = screenView;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // If v is not a direct child of itemContainer, indexOfChild returns -1, and that value is
        // passed on unchanged.
        this.screenView.handleItemClick(this.screenView.itemContainer.indexOfChild(v));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
