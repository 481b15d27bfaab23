/*
 * Placeholder with a duration of 180 and no per-frame change: updates leave the view as it is, and
 * reset still restores it through resetView.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class DelayTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        return 180;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
