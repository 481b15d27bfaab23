package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that a drag can scroll: holding a dragged item at an edge zone turns the page, and a
 * second finger can swipe the pages while the first one drags.
 */
public class DragableScreenView extends ScreenView implements ScrollController {
    private final int scrollZone;
    private float secondaryLastX;

    public DragableScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragableScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollZone = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean canScroll(int x, int y, int direction) {
        return direction == 0 ? currentScreen > 0 || loopScroll : currentScreen < getScreenCount() - 1 || loopScroll;
    }

    /** The drag rests at the left edge: one page back. */
    @Override
    public void onScrollCancel() {
        snapToScreen(currentScreen - pageStep);
    }

    /** The drag rests at the right edge: one page on. */
    @Override
    public void onScrollFinished() {
        snapToScreen(currentScreen + pageStep);
    }

    @Override
    public void onScrollStart(MotionEvent motionEvent, int pointerId) {
        int index = motionEvent.findPointerIndex(pointerId);
        secondaryLastX = index >= 0 ? motionEvent.getX(index) : 0;
        touchScrolling = true;
    }

    @Override
    public void onScrollMove(MotionEvent motionEvent, int pointerId) {
        int index = motionEvent.findPointerIndex(pointerId);
        if (index >= 0) {
            float x = motionEvent.getX(index);
            scrollBy((int) (secondaryLastX - x), 0);
            secondaryLastX = x;
        }
    }

    @Override
    public void onScrollEnd(MotionEvent motionEvent, int pointerId) {
        touchScrolling = false;
        snapToScreen(getTargetScreen(pageStep), 0);
    }

    @Override
    public int getScrollZone() {
        return scrollZone;
    }
}
