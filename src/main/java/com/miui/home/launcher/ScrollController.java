/*
 * Contract for a scroll gesture handler: canScroll tests a point and direction, and the start,
 * move, end, cancel and finished callbacks report gesture progress.
 */
package com.miui.home.launcher;

import android.view.MotionEvent;

public interface ScrollController {
    boolean canScroll(int x, int y, int direction);

    boolean isScrolling();

    void onScrollCancel();

    void onScrollEnd(MotionEvent motionEvent, int direction);

    void onScrollFinished();

    void onScrollMove(MotionEvent motionEvent, int direction);

    void onScrollStart(MotionEvent motionEvent, int direction);

    int getScrollZone();
}
