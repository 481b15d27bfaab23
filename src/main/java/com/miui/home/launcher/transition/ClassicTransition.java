/*
 * Applies no transform of its own: each update only prepares the view when no delegate is set, and
 * reset restores it through resetView, with duration 500 and no overshoot.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class ClassicTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        return 500;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        if (this.delegate == null) {
            super.prepareView(view);
        }
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
