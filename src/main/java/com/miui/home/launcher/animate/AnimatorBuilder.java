/*
 * Collects PropertyValuesHolder entries through chained calls and returns them as an array for an
 * animator, covering translationY and uniform scale.
 */
package com.miui.home.launcher.animate;

import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;

public final class AnimatorBuilder {
    private final ArrayList<PropertyValuesHolder> holders = new ArrayList();

    public final AnimatorBuilder translationY(float transY) {
        // Only an end value is given, so an animator using this holder starts from the view's
        // current translationY.
        this.holders.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{transY}));
        return this;
    }

    public final PropertyValuesHolder[] build() {
        // The array keeps insertion order; an empty builder yields an empty array.
        return this.holders.toArray(new PropertyValuesHolder[this.holders.size()]);
    }

    /**
     * Adds two holders, one per axis, so one call scales X and Y by the same value.
     */
    public final AnimatorBuilder scale(float value) {
        this.holders.add(PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{value}));
        this.holders.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{value}));
        return this;
    }
}
