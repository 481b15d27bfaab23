/*
 * Rotates the page in its own plane about its bottom centre, with overshoot tension 1.3 and
 * duration 500. A hardware layer is used only while progress lies strictly between rest and ±1.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class FallDownTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 1.3f;
    }

    @Override
    public final int getDuration() {
        return 500;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        // Rest (0) or out-of-range progress turns the layer off and restores the view before
        // anything else is changed.
        if (progress == 0.0f || Math.abs(progress) > 1.0f) {
            view.setLayerType(0, null);
            super.resetView(view);
            return;
        }
        if (this.delegate == null) {
            super.prepareView(view);
        }
        if (view.getLayerType() != 2) {
            view.setLayerType(2, null);
        }
        float measuredWidth = (float) view.getMeasuredWidth();
        float measuredHeight = (float) view.getMeasuredHeight();
        float halfWidth = measuredWidth / 2.0f;
        float scaleY = view.getScaleY();
        float scaleX = view.getScaleX();
        float translationX = view.getTranslationX();
        float pivotX = view.getPivotX();
        float translationY = view.getTranslationY();
        float pivotY = view.getPivotY();
        view.setAlpha(1.0f);
        // Both translations absorb the shift caused by moving the pivot to the bottom centre at
        // the current scale; e.g. width 600, old pivotX 0 and scaleX 0.8 give (0 − 300) × 0.2 =
        // -60.
        view.setTranslationX(translationX + ((pivotX - halfWidth) * (1.0f - scaleX)));
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        view.setPivotX(halfWidth);
        view.setPivotY(measuredHeight);
        // In-plane rotation of up to 30 degrees, opposite in sign to progress; 0.5 gives -15.
        view.setRotation(-progress * 30.0f);
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        // Camera distance only affects rotation about X or Y, which is zero here, so the
        // density-based default is set.
        view.setCameraDistance(TransitionManager.defaultCameraDistance);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
