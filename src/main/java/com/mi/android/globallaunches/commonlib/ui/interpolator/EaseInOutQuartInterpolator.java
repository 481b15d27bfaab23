package com.mi.android.globallaunches.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

public final class EaseInOutQuartInterpolator implements Interpolator {

  @Override
  public final float getInterpolation(float f) {
    // First half is 0.5*(2f)^4, so f=0.25 gives 0.03125; both halves meet at 0.5 when f=0.5.
    if ((f *= 2.0f) < 1.0f) {
      return 0.5f * f * f * f * f;
    }
    return ((f - 2.0f) * (f - 2.0f) * (f - 2.0f) * (f - 2.0f) - 2.0f) * -0.5f;
  }
}
