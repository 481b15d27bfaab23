/*
 * Fades the page with its distance from rest, without moving it; beyond ±1 the view is restored
 * through resetView instead.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class FadeOutTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        return 450;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        if (Math.abs(progress) > 1.0f) {
            super.resetView(view);
            return;
        }
        if (this.delegate == null) {
            super.prepareView(view);
        }
        // Opacity falls linearly from 1 to a floor of 0.3; progress ±0.5 gives 0.3 + 0.5 × 0.7 =
        // 0.65.
        view.setAlpha(((1.0f - Math.abs(progress)) * 0.7f) + 0.3f);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
