package com.mi.android.globallaunches.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutBackInterpolator implements Interpolator {

  private final float tension;

  public EaseOutBackInterpolator() {
    this((byte) 0);
  }

  private EaseOutBackInterpolator(byte b) {
    this.tension = 0.0f;
  }

  @Override
  public final float getInterpolation(float input) {
    // Zero tension falls back to 1.70158, which overshoots to about 1.1 before settling. At input=0
    // the result is 0; at input=1 it is 1.
    float effectiveTension = this.tension == 0.0f ? 1.70158f : this.tension;
    input -= 1.0f;
    return ((((effectiveTension + 1.0f) * input) + effectiveTension) * (input * input)) + 1.0f;
  }
}
