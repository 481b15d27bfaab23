/*
 * Carries the page sideways by a full width per unit of progress while it fades and swings about
 * its vertical centre line by up to 90 degrees. It uses overshoot tension 1.3 and duration 550.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class RotateTransition extends AllAppsContainerCallbacks {
    @Override
    public final float getOvershootTension() {
        return 1.3f;
    }

    @Override
    public final int getDuration() {
        return 550;
    }

    @Override
    public final void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        // Progress 0 or beyond ±1 restores the view and skips the transform.
        if (progress == 0.0f || Math.abs(progress) > 1.0f) {
            super.resetView(view);
            return;
        }
        if (this.delegate == null) {
            super.prepareView(view);
        }
        float measuredWidth = (float) view.getMeasuredWidth();
        float measuredHeight = ((float) view.getMeasuredHeight()) / 2.0f;
        float scaleY = view.getScaleY();
        float translationY = view.getTranslationY();
        float pivotY = view.getPivotY();
        // At 0.5 this gives alpha 0.5, a translation of half the width and a rotation of -45
        // degrees; at ±1 the view is fully transparent.
        view.setAlpha(1.0f - Math.abs(progress));
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        view.setTranslationX(progress * measuredWidth);
        view.setPivotX(measuredWidth / 2.0f);
        view.setPivotY(measuredHeight);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        view.setRotationY(-progress * 90.0f);
        view.setCameraDistance(TransitionManager.cameraDistance);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
