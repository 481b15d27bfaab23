package com.mi.android.globallaunches.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

public final class EaseInOutQuartInterpolator implements Interpolator {

  @Override
  public final float getInterpolation(float input) {
    // First half is 0.5*(2*input)^4, so input=0.25 gives 0.03125; both halves meet at 0.5 when input=0.5.
    if ((input *= 2.0f) < 1.0f) {
      return 0.5f * input * input * input * input;
    }
    return ((input - 2.0f) * (input - 2.0f) * (input - 2.0f) * (input - 2.0f) - 2.0f) * -0.5f;
  }
}
