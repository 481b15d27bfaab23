/*
 * Single-method hook that receives a motion event and returns a boolean.
 */
package com.miui.home.launcher.util;

import android.view.MotionEvent;

public interface TouchFilter {
    boolean onTouch(MotionEvent motionEvent);
}
