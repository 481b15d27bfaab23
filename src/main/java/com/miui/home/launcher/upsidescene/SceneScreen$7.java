package com.miui.home.launcher.upsidescene;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/** Confirms the reset of a scene: its pages are read again from the free-style file. */
public final class SceneScreen$7 implements DialogInterface.OnClickListener {
    final SceneScreen sceneScreen;

    public SceneScreen$7(SceneScreen sceneScreen) {
        this.sceneScreen = sceneScreen;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        sceneScreen.resetScene();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
