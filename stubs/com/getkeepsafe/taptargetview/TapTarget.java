package com.getkeepsafe.taptargetview;

import android.view.View;

/**
 * Stand-in for the TapTargetView library's target: the view to highlight, its title and how the
 * overlay looks, in the short field names the code sets.
 */
public class TapTarget {
    final View view;
    final CharSequence title;

    /** Colour resource of the outer circle. */
    public int i;
    /** Opacity of the outer circle, 0..1. */
    public float c_3 = 0.96f;
    /** Colour resource of the circle over the target. */
    public int j;
    /** Colour resource of the dimmed screen around the outer circle. */
    public int k;
    /** Colour resource of the title. */
    public int l;
    /** Title size in sp. */
    public int u = 20;
    /** Whether a tap outside the target dismisses the overlay. */
    public boolean y;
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
