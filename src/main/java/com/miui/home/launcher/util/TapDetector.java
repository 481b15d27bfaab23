/*
 * Tracks whether the current gesture is still a tap. A down sets isTap, and a later move or up
 * clears it once the pointer has strayed far enough.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TapDetector {
    private int touchSlop;
    private float downX;
    private float downY;
    public boolean isTap;

    public TapDetector(Context context) {
        // The threshold is the integer square root of the scaled touch slop, so a slop of 16 gives
        // 4.
        this.touchSlop = (int) Math.sqrt(ViewConfiguration.get(context).getScaledTouchSlop());
    }

    public final void updateTapState(MotionEvent motionEvent) {
        boolean isTap = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.isTap = isTap;
                return;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (this.isTap) {
                    // A move counts as straying only when it passes the threshold on both axes:
                    // with threshold 4, dx 5 and dy 3 keeps the tap. Once isTap is false it stays
                    // false until the next down.
                    if (Math.abs(this.downX - motionEvent.getX()) >= ((float) this.touchSlop)) {
                        if (Math.abs(this.downY - motionEvent.getY()) >= ((float) this.touchSlop)) {
                            isTap = false;
                        }
                    }
                    this.isTap = isTap;
                    return;
                }
            default:
        }
    }
}
