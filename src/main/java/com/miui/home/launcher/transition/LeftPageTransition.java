/*
 * Slides the page sideways while it fades, grows or shrinks, and turns by up to 45 degrees around
 * its vertical centre line; rest, out-of-range and NaN progress all restore the view.
 */
package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

public final class LeftPageTransition extends AllAppsContainerCallbacks {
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
        if (progress == 0.0f || Math.abs(progress) > 1.0f || Float.isNaN(progress)) {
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
        view.setAlpha(1.0f - Math.abs(progress));
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        // Slides by progress × width, pulled back by 30% of the distance travelled toward negative
        // x in either direction, then scaled by scaleX; width 1000 gives 350 at 0.5 and -650 at
        // -0.5.
        view.setTranslationX(((measuredWidth * progress) - (measuredWidth * Math.abs(progress) * 0.3f)) * scaleX);
        // Multiplies the view's current scale by 1 + 0.3 × progress, which is 1.15 at 0.5 and 0.85
        // at -0.5.
        float scale = (0.3f * progress) + 1.0f;
        view.setScaleX(scaleX * scale);
        view.setScaleY(scaleY * scale);
        view.setPivotX(measuredWidth / 2.0f);
        view.setPivotY(measuredHeight);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        // Turns about the vertical axis by -45 × progress degrees, using the wider width-based
        // camera distance.
        view.setRotationY(-progress * 45.0f);
        view.setCameraDistance(TransitionManager.cameraDistance);
    }

    @Override
    public final void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetView(view);
    }
}
