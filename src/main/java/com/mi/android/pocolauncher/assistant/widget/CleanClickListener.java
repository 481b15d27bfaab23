/*
 * Click handler for the clean gadget: it reports the click, then starts a new thread running the
 * view's CleanTask unless the view's cleaning flag is already set.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.view.View;

import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class CleanClickListener implements View.OnClickListener {

  final GadgetClearView gadgetView;

  public CleanClickListener(GadgetClearView gadgetView) {
    this.gadgetView = gadgetView;
  }

  @Override
  @SensorsDataInstrumented
  public final void onClick(final View view) {
    ClickReporter.reportShortcutClick(3,"clean_up_power");
    // cleaning is set true inside CleanTask and cleared by the view's handler when the result
    // toast is shown.
    if (!gadgetView.cleaning) {
      final Thread cleaningThread = new Thread(gadgetView.new CleanTask());
      cleaningThread.start();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
