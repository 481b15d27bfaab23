/*
 * Groups easing curves as static TimeInterpolator constants. There are sine, quintic and cubic
 * eases written as closed formulas, each mapping input 0 to 0 and 1 to 1, plus three platform
 * interpolators. The holder classes only group the constants, and the leftover divisions by 1 and
 * additions of 0 do not change the results.
 */
package com.miui.home.launcher.util;

import android.animation.TimeInterpolator;

public final class Interpolators {

    public static final class InterpolatorHolder {
        public static final TimeInterpolator easeInOutSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Half-period cosine: input 0.5 gives (cos(pi/2) - 1) * -0.5 = 0.5, so the curve
                // is symmetric about the midpoint.
                return (((float) Math.cos((((double) input) * 3.141592653589793d) / 1.0d)) - 1.0f) * -0.5f + 0.0f;
            }
        };
        public static final TimeInterpolator easeInSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes 1 - cos(input * pi/2); input 0.5 gives about 0.293, so the curve starts
                // slowly.
                return (1.0f * -1.0f * (((float) Math.cos(((double) (input / 1.0f)) * 1.5707963267948966d)) - 1.0f)) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOutSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes sin(input * pi/2); input 0.5 gives about 0.707, so the curve starts
                // quickly.
                return (1.0f * ((float) Math.sin(((double) (input / 1.0f)) * 1.5707963267948966d))) + 0.0f;
            }
        };
    }

    public static final class InterpolatorQuintic {
        public static final TimeInterpolator easeInOutQuint = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // The input is doubled so the first half runs 0.5*t^5 and the second half mirrors
                // it; input 0.25 gives 0.5 * 0.5^5 = 0.015625.
                float f2 = input / 0.5f;
                if (f2 < 1.0f) {
                    return ((((0.5f * 1.0f) * f2) * f2) * f2 * f2 * f2) + 0.0f;
                }
                float f3 = f2 - 2.0f;
                // The shifted value is negative here, so its fifth power is negative and the
                // result climbs toward 1; input 0.75 gives 0.5 * (-0.5)^5 + 1, about 0.984.
                return ((0.5f * 1.0f * (((f3 * f3) * f3) * f3 * f3)) + 1.0f) + 0.0f;
            }
        };
        public static final TimeInterpolator easeInQuint = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                float f2 = input / 1.0f;
                // Plain t^5; input 0.5 gives 0.03125.
                return ((((1.0f * f2) * f2) * f2) * f2 * f2) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOutQuint = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes (t-1)^5 + 1; input 0.5 gives 1 - 0.03125 = 0.96875.
                float f2 = (input / 1.0f) - 1.0f;
                return (1.0f * (((f2 * f2) * f2) * f2 * f2)) + 0.0f + 1.0f;
            }
        };
    }

    public static final class InterpolatorType {
        /** The usual ease of a view change, and the ones of fading in and out. */
        public static final TimeInterpolator DEFAULT = new android.view.animation.DecelerateInterpolator(1.5f);
        public static final TimeInterpolator FADE = new android.view.animation.LinearInterpolator();
        public static final TimeInterpolator FADE_OUT = new android.view.animation.AccelerateInterpolator();
        public static final TimeInterpolator easeInCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                float f2 = input / 1.0f;
                // Plain t^3; input 0.5 gives 0.125.
                return ((1.0f * f2) * f2 * f2) + 0.0f;
            }
        };
        public static final TimeInterpolator easeInOutCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Uses the same split as the quintic in-out curve, but with cubes; input 0.25
                // gives 0.5 * 0.5^3 = 0.0625, and input 0.75 gives 0.5 * (-0.125 + 2) = 0.9375.
                float f2 = input / 0.5f;
                if (f2 < 1.0f) {
                    return ((0.5f * 1.0f * f2 * f2 * f2) + 0.0f) + 0.0f;
                }
                float f3 = f2 - 2.0f;
                return ((0.5f * 1.0f * ((f3 * f3 * f3) + 2.0f)) + 0.0f) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOutCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes (t-1)^3 + 1; input 0.5 gives 0.875.
                float f2 = (input / 1.0f) - 1.0f;
                return (1.0f * (((f2 * f2) * f2) + 1.0f)) + 0.0f;
            }
        };
    }
}
