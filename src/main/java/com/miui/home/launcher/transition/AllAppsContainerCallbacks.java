package com.miui.home.launcher.transition;

import android.view.View;
import android.view.ViewGroup;

/**
 * A screen transition effect: updateTransformation shapes a screen for its scroll progress (-1 to
 * 1, 0 at rest) and resetTransformation puts it back. A delegate, when set, prepares the views
 * itself.
 */
public abstract class AllAppsContainerCallbacks {
    public AllAppsContainerCallbacks delegate;

    public abstract float getOvershootTension();

    public abstract int getDuration();

    public abstract void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup);

    public abstract void resetTransformation(View view, ViewGroup viewGroup);

    /** Every transform back to none, the pivot in the centre: the state an effect starts from. */
    protected void prepareView(View view) {
        view.setPivotX(view.getMeasuredWidth() / 2f);
        view.setPivotY(view.getMeasuredHeight() / 2f);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
    }

    protected void resetView(View view) {
        prepareView(view);
        view.setCameraDistance(TransitionManager.defaultCameraDistance);
    }
}
