package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;

import com.miui.launcher.views.LauncherFrameLayout;

/**
 * A gadget: a widget the launcher draws itself (clock, search bar, lock button), tagged with its
 * GadgetInfo. The launcher drives it by onCreate/onStart/onResume/onPause/onStop/onDestroy;
 * each of these reaches the hook a gadget overrides (onInflate, onStarted, onResumed ...).
 */
public abstract class Gadget extends LauncherFrameLayout {
    public Gadget(Context context) {
        super(context);
    }

    public void onCreate() {
        onInflate();
    }

    public void onAdded() {
        onShow();
    }

    public void onStart() {
        onStarted();
    }

    public void onResume() {
        onResumed();
    }

    public void onPause() {
        onPaused();
    }

    public void onStop() {
        onStopped();
        onHidden();
    }

    public void onDestroy() {
        onCleanup();
    }

    /** The gadget left the home screen for good. */
    public void onDeleted() {
        onDismiss();
    }

    public void onEditDisable() {
    }

    public void onEditNormal() {
    }

    /** Stops and destroys the gadget, whose view is being replaced. */
    public void release() {
        onStop();
        onDestroy();
    }

    public void updateConfig(Bundle config) {
        onExtrasChanged(config);
    }

    public void onInflate() {
    }

    public void onShow() {
    }

    public void onStarted() {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public void onStopped() {
    }

    public void onHidden() {
    }

    public void onCleanup() {
    }

    public void onDismiss() {
    }

    public void onExtrasChanged(Bundle extras) {
    }

    public void onThemeChanged() {
    }
}
