/*
 * Detaches the shared AssistHolderController instance from the given lifecycle, so it stops
 * receiving that lifecycle's events.
 */
package com.mi.android.pocolauncher.assistant;

import android.arch.lifecycle.Lifecycle;

import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

public final class AssistLifecycleBinder {
    public static void bindLifecycle(Lifecycle lifecycle) {
        lifecycle.removeObserver(AssistHolderController.getInstance());
    }
}
