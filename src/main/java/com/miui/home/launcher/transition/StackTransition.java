/*
 * Shrinks and fades a page about its left edge while sliding it right as progress runs from 0 to
 * 1. Only the open range between 0 and 1 animates; negative progress restores the view, as rest
 * does.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class StackTransition extends AllAppsContainerCallbacks {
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
        if (progress <= 0.0f || progress >= 1.0f) {
            super.resetView(view);
            return;
        }
        if (this.delegate == null) {
            super.prepareView(view);
        }
        float measuredWidth = (float) view.getMeasuredWidth();
        float measuredHeight = ((float) view.getMeasuredHeight()) / 2.0f;
        float scaleY = view.getScaleY();
        float scaleX = view.getScaleX();
        float translationY = view.getTranslationY();
        float pivotY = view.getPivotY();
        float remaining = 1.0f - progress;
        view.setAlpha(remaining);
        // Scale runs from 1 down to 0.6 as progress grows; e.g. progress 0.25 leaves remaining
        // 0.75 and scale 0.9.
        float scale = (remaining * 0.4f) + 0.6f;
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        // Slides right by three times the width fraction lost to the new scale, plus half the
        // width already lost to the current scaleX; width 1000, scale 0.9 and scaleX 1 give 300.
        view.setTranslationX(measuredWidth * (1.0f - scale) * 3.0f + (1.0f - scaleX) * measuredWidth / 2.0f);
        // If setting the scale throws, the trace is printed and the view is restored instead of
        // keeping the alpha and translation already applied.
        try {
            view.setScaleX(scaleX * scale);
            view.setScaleY(scale * scaleY);
        } catch (Exception e) {
            e.printStackTrace();
            super.resetView(view);
            return;
        }
        // Uses the left edge as the horizontal pivot, so the shrinking page stays anchored on its
        // left.
        view.setPivotX(0.0f);
        view.setPivotY(measuredHeight);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setCameraDistance(TransitionManager.defaultCameraDistance);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
