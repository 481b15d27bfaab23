/*
 * Cubic ease-in-out: input 0.25 gives 0.0625, 0.5 gives 0.5, and 0.75 gives 0.9375.
 */
package com.miui.home.launcher.util;

import android.view.animation.Interpolator;

public final class SpringInterpolator implements Interpolator {
    public final float getInterpolation(float input) {
        float f2 = input * 2.0f;
        return f2 < 1.0f ? (f2 * f2 * f2) * 0.5f : 0.5f * (((f2 - 2.0f) * ((f2 - 2.0f) * (f2 - 2.0f))) + 2.0f);
    }
}
