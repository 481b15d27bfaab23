/*
 * Does nothing: duration and tension are zero, and both update and reset leave the view untouched,
 * unlike the other transitions, whose reset calls resetView.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class NoneTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        return 0;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
    }
}
