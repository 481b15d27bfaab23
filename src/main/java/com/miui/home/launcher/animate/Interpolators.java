/*
 * Easing curves that map input 0 to 0 and input 1 to 1, using cubic and fifth powers.
 */
package com.miui.home.launcher.animate;

import android.view.animation.Interpolator;

public final class Interpolators {
    public static final class EaseInCubic implements Interpolator {
        @Override
        public final float getInterpolation(float input) {
            // Slow start: 0.5 maps to 0.125.
            return (input * input) * input;
        }
    }

    public static final class EaseOutCubic implements Interpolator {
        @Override
        public final float getInterpolation(float input) {
            // Shifting the input by -1 mirrors the ease-in curve, so 0.5 gives -0.125 + 1 = 0.875.
            float f = input - 1.0f;
            return (f * f) * f + 1.0f;
        }
    }

    public static final class EaseOutQuint implements Interpolator {
        @Override
        public final float getInterpolation(float input) {
            // An odd power keeps the sign, and the fifth power gives a steeper ease-out: 0.5 maps
            // to 1 - 0.03125 = 0.96875.
            float f = input - 1.0f;
            return ((((f * f) * f) * f) * f) + 1.0f;
        }
    }
}
