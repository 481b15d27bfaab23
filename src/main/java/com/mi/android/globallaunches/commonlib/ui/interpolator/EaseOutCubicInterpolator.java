package com.mi.android.globallaunches.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutCubicInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float f) {
        // Computes (f-1)^3 + 1; f=0.5 gives 0.875.
        f -= 1.0f;
        return (((f * f) * f) + 1.0f);
    }
}
