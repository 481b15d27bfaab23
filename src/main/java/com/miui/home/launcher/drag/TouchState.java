/*
 * Mutable holder for one touch: the press flag, the touch point, and a callback told of slides and
 * press changes.
 */
package com.miui.home.launcher.drag;

import android.graphics.Point;

public final class TouchState {
    public boolean pressed = false;
    public Point touchPoint = null;
    public TouchCallback callback = null;

    public interface TouchCallback {
        boolean onSlide(double curTouchX);
        void onStateChanged(boolean pressed);
    }
}
