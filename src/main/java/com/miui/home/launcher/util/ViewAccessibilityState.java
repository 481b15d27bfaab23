/*
 * Holds per-view accessibility state: the view, its AccessibilityManager, a four-entry scale array
 * set to 1, and an event flag word starting at 0.
 */
package com.miui.home.launcher.util;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.util.Arrays;

public final class ViewAccessibilityState {
    public int eventFlags = 0;
    public final View view;
    public final float[] scaleValues;
    public final AccessibilityManager accessibilityManager;
    public ViewAccessibilityState(View v) {
        this.view = v;
        this.scaleValues = new float[4];
        Arrays.fill(this.scaleValues, 1.0f);
        this.accessibilityManager = (AccessibilityManager) v.getContext().getSystemService("accessibility");
    }
}
