/*
 * Wraps a horizontal match row and decides, for each touch gesture, whether the parent may take
 * over scrolling. On touch down it blocks parent interception. It keeps blocking while movement
 * stays mostly horizontal, and releases the parent once vertical movement clearly dominates.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CricketHorizontalListView extends FrameLayout {
    private float downX;
    private float downY;

    private int touchSlop;

    public CricketHorizontalListView(Context context) {
        this(context, null);
    }

    public CricketHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Distances from the last down point. On ACTION_DOWN they still use the previous gesture's
        // point, but that branch does not read them.
        float x = Math.abs(downX - event.getX());
        float y = Math.abs(downY - event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a touch slop of 8: dx 2 and dy 12 give 10 < 12, so the parent may
                // intercept and scroll vertically. dx 5 and dy 12 give 13 >= 12, so the row keeps
                // the gesture. Up and cancel events leave the last request in place.
                if (x + touchSlop >= y || x * 0.3f >= y) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
