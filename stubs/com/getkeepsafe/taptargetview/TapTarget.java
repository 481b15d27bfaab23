package com.getkeepsafe.taptargetview;

import android.view.View;

/**
 * Stand-in for the TapTargetView library's target: the view to highlight, its title and how the
 * overlay looks.
 */
public class TapTarget {
    final View view;
    final CharSequence title;

    /** Colour resource of the outer circle. */
    public int outerCircleColor;
    /** Opacity of the outer circle, 0..1. */
    public float outerCircleAlpha = 0.96f;
    /** Colour resource of the circle over the target. */
    public int targetCircleColor;
    /** Colour resource of the dimmed screen around the outer circle. */
    public int dimColor;
    /** Colour resource of the title. */
    public int titleTextColor;
    /** Title size in sp. */
    public int titleTextSize = 20;
    /** Whether a tap outside the target dismisses the overlay. */
    public boolean cancelable;
    /** Further drawing options the code sets (sizes, scales, shadow, tint); this plain overlay draws without them. */
    public int D;
    public int E;
    public int F;
    public float G;
    public boolean A;
    public boolean C;
    public boolean x;

    private TapTarget(View view, CharSequence title) {
        this.view = view;
        this.title = title;
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, title);
    }
}
