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
  public final float getInterpolation(float f) {
    // Zero tension falls back to 1.70158, which overshoots to about 1.1 before settling. At f=0
    // the result is 0; at f=1 it is 1.
    float f2 = this.tension == 0.0f ? 1.70158f : this.tension;
    f -= 1.0f;
    return ((((f2 + 1.0f) * f) + f2) * (f * f)) + 1.0f;
  }
}
