/*
 * Interpolator that starts fast and slows to a stop, mapping input 0 to 0 and 1 to 1 with no
 * overshoot.
 */
package com.mi.android.globallaunches.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutCubicInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float input) {
        // Computes (input-1)^3 + 1; input=0.5 gives 0.875.
        input -= 1.0f;
        return (((input * input) * input) + 1.0f);
    }
}
