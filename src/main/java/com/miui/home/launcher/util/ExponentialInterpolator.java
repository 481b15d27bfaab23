/*
 * Easing curve built from base-100 exponential decay and scaled so the output runs from exactly 0
 * to 1. Progress starts slowly and speeds up toward the end.
 */
package com.miui.home.launcher.util;

import android.animation.TimeInterpolator;

public class ExponentialInterpolator implements TimeInterpolator {
    int base = 100;
    int offset = 0;
    /**
     * With base 100 and offset 0, curve(1) is 1 - 0.01 = 0.99, so scale is about 1.0101.
     */
    final float scale = 1.0f / exponentialCurve(1.0f, base, offset);

    private static float exponentialCurve(float time, int base, int offset) {
        return 1.0f + -((float) Math.pow(base, -time)) + ((float) offset * time);
    }

    @Override
    public float getInterpolation(float input) {
        if (Float.compare(input, 1.0f) == 0) {
            return 1.0f;
        }
        // For input 0, curve(1) * scale is 1, which gives 0. For input 0.5, curve(0.5) is 0.9,
        // which gives about 0.091.
        return 1.0f - (exponentialCurve(1.0f - input, base, offset) * scale);
    }
}
