/*
 * Animator listener that, when an ObjectAnimator ends, writes a fixed end value to a property of
 * that animator's target.
 */
package com.miui.home.launcher.animate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;

public final class PropertyEndListener<T, V> extends AnimatorListenerAdapter {
    private V endValue;
    private Property<T, V> property;

    public PropertyEndListener(Property<T, V> property, V endValue) {
        this.property = property;
        this.endValue = endValue;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The cast requires the listener to be attached to an ObjectAnimator. The value is also
        // written after a cancel, because onAnimationEnd runs after onAnimationCancel.
        this.property.set((T) ((ObjectAnimator) animation).getTarget(), this.endValue);
    }
}
