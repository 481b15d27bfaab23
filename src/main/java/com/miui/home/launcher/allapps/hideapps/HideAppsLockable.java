/*
 * Lifecycle and touch contract for a lock screen: showing, hiding, resetting or clearing its
 * state, and filtering touches.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.view.MotionEvent;

public interface HideAppsLockable {
    void onShow();

    void resetState();

    boolean interceptTouchEvent(MotionEvent motionEvent);

    void onHide();

    void clearState();

    boolean isTouchable();
}
