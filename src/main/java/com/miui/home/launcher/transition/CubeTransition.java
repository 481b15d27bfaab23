/*
 * Turns a page like a cube face. The view rotates about a vertical edge by up to 90 degrees as
 * progress goes from 0 to ±1. It is drawn on a hardware layer that is dropped again at rest.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class CubeTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 0.0f;
    }

    @Override
    public final int getDuration() {
        return 550;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        // Zero or out-of-range progress counts as rest: the layer is turned off (0 is
        // LAYER_TYPE_NONE) and the view is restored.
        if (progress == 0.0f || Math.abs(progress) > 1.0f) {
            view.setLayerType(0, null);
            super.resetView(view);
            return;
        }
        if (this.delegate == null) {
            super.prepareView(view);
        }
        // Switches to LAYER_TYPE_HARDWARE (2) only when it is not already set, so repeated frames
        // do not request it again.
        if (view.getLayerType() != 2) {
            view.setLayerType(2, null);
        }
        float measuredWidth = (float) view.getMeasuredWidth();
        float measuredHeight = ((float) view.getMeasuredHeight()) / 2.0f;
        float scaleY = view.getScaleY();
        float translationY = view.getTranslationY();
        float pivotY = view.getPivotY();
        view.setAlpha(1.0f);
        // Moving the pivot to the vertical centre would shift a scaled view, so the translation
        // absorbs (oldPivot − centre) × (1 − scaleY); e.g. pivot 0, height 400 and scale 0.9 add
        // -20.
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        // Hinges on the right edge for positive progress and on the left edge for negative
        // progress; at 0.5 the view turns -45 degrees.
        if (progress < 0.0f) {
            measuredWidth = 0.0f;
        }
        view.setPivotX(measuredWidth);
        view.setPivotY(measuredHeight);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        view.setRotationY(progress * -90.0f);
        view.setCameraDistance(TransitionManager.cameraDistance);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
