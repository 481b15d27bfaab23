/*
 * Forwards touches that start inside outerRect to the target view, so the view reacts to a larger
 * area than its own bounds. The super constructor gets empty bounds because onTouchEvent does all
 * the hit testing itself.
 */
package com.miui.home.launcher.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public final class ExpandedTouchDelegate extends TouchDelegate {
    private static final Rect EMPTY_BOUNDS = new Rect();
    public final RectF innerRect;
    public final RectF outerRect;
    public float touchExpansion;
    private boolean outsideInner;
    private boolean touchActive;
    private View targetView;

    public ExpandedTouchDelegate(View view) {
        super(EMPTY_BOUNDS, view);
        this.targetView = view;
        this.innerRect = new RectF();
        this.outerRect = new RectF();
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean wasInside = false;
        switch (motionEvent.getAction()) {
            // A down inside outerRect starts a gesture, and outsideInner records whether it landed
            // outside innerRect. A down outside outerRect falls through with touchActive false, so
            // the method returns false.
            case MotionEvent.ACTION_DOWN:
                this.touchActive = this.outerRect.contains(motionEvent.getX(), motionEvent.getY());
                if (this.touchActive) {
                    this.outsideInner = !this.innerRect.contains(motionEvent.getX(), motionEvent.getY());
                    wasInside = true;
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                wasInside = this.touchActive;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                wasInside = this.touchActive;
                this.touchActive = false;
                break;
        }
        if (!wasInside) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (this.outsideInner) {
            // Every event of a gesture that began outside innerRect is moved to innerRect's
            // centre. Other events are shifted by innerRect's origin, so (130, 250) with left 100
            // and top 200 becomes (30, 50).
            motionEvent.setLocation(this.innerRect.centerX(), this.innerRect.centerY());
        } else {
            motionEvent.offsetLocation(-this.innerRect.left, -this.innerRect.top);
        }
        boolean b = this.targetView.dispatchTouchEvent(motionEvent);
        // The caller's event gets its original coordinates back after dispatch.
        motionEvent.setLocation(x, y);
        return b;
    }
}
