package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be dragged into a new order. startDrag lifts a row; while the finger
 * moves, the lifted row follows it, and each time it passes a neighbour the two swap places and
 * the listener hears that swap. Lifting the finger drops the row.
 */
public class DynamicListView extends ListView {

    /**
     * Hears a drag: its start, each swap of two neighbouring rows (from is the dragged row's
     * position before the swap, to its position after), and its end.
     */
    public interface RearrangeListener {
        void onRearrangeStart();

        void onRearrange(int from, int to);

        void onRearrangeEnd();
    }

    private RearrangeListener rearrangeListener;
    private int dragPosition = INVALID_POSITION;
    private float downY;
    private float lastY;
    private BitmapDrawable hoverDrawable;
    private final Rect hoverStartBounds = new Rect();
    private final Rect hoverBounds = new Rect();

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRearrangeListener(RearrangeListener listener) {
        this.rearrangeListener = listener;
    }

    public boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    /**
     * Lifts the row at position (an adapter position that is on screen) under the finger.
     */
    public void startDrag(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || isDragging()) {
            return;
        }
        dragPosition = position;
        downY = lastY;
        hoverStartBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        hoverBounds.set(hoverStartBounds);
        hoverDrawable = snapshot(row);
        row.setVisibility(INVISIBLE);
        if (rearrangeListener != null) {
            rearrangeListener.onRearrangeStart();
        }
        invalidate();
    }

    private BitmapDrawable snapshot(View row) {
        if (row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(hoverBounds);
        return drawable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hoverBounds.offsetTo(hoverStartBounds.left, hoverStartBounds.top + Math.round(ev.getY() - downY));
                if (hoverDrawable != null) {
                    hoverDrawable.setBounds(hoverBounds);
                }
                swapWithNeighbours();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * Swaps the dragged row with the neighbour whose middle the lifted row's middle has passed;
     * a long move swaps once per move event.
     */
    private void swapWithNeighbours() {
        int centerY = hoverBounds.centerY();
        View below = getChildAt(dragPosition + 1 - getFirstVisiblePosition());
        View above = getChildAt(dragPosition - 1 - getFirstVisiblePosition());
        int step;
        if (below != null && dragPosition + 1 < getCount() && centerY > (below.getTop() + below.getBottom()) / 2) {
            step = 1;
        } else if (above != null && dragPosition > 0 && centerY < (above.getTop() + above.getBottom()) / 2) {
            step = -1;
        } else {
            return;
        }
        int from = dragPosition;
        dragPosition += step;
        if (rearrangeListener != null) {
            rearrangeListener.onRearrange(from, dragPosition);
        }
        // The rows are bound again in the new order; layoutChildren keeps the one now at the
        // dragged position hidden under the lifted row.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            boolean lifted = isDragging() && getFirstVisiblePosition() + i == dragPosition;
            getChildAt(i).setVisibility(lifted ? INVISIBLE : VISIBLE);
        }
    }

    private void endDrag() {
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        hoverDrawable = null;
        if (rearrangeListener != null) {
            rearrangeListener.onRearrangeEnd();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
    }
}
