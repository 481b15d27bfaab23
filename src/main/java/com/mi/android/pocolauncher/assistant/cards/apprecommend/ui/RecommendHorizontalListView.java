/*
 * A horizontal scroll strip that fills one inner linear layout with item views from an
 * AppRecommendAdapter. On later adapter calls it rebinds the item views it already has and appends
 * new ones. Touch dispatch works with the parent view. When the content is wider than the strip,
 * the parent is asked not to intercept the down event or mostly horizontal moves, so the strip
 * scrolls instead of the parent. removeAllViews empties only the inner layout, which stays
 * attached.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter.AppRecommendAdapter;
import com.mi.android.pocolauncher.assistant.view.HorizontalLinearLayoutForListView;

public class RecommendHorizontalListView extends HorizontalScrollView {

    private HorizontalLinearLayout container;

    private float downX;
    private float downY;

    private int touchSlop;

    public RecommendHorizontalListView(Context context) {
        super(context);
        initView(context, null);
    }

    public RecommendHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs == null) {
            container = new HorizontalLinearLayout(context);
        } else {
            container = new HorizontalLinearLayout(context, attrs);
        }
        // The scaled touch slop widens the horizontal test in dispatchTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        container = new HorizontalLinearLayout(context);
        container.setBackground(null);
        // The inner layout is the scroll view's only child, which is why hasOverflow reads
        // getChildAt(0).
        addView(container);
    }

    /**
     * Reports true when the child's laid-out width plus this view's horizontal padding exceeds
     * this view's width. For example, width 1080, child 1200 and no padding gives 1080 < 1200, so
     * true. Before layout both widths are 0, so the result is false.
     */
    private boolean hasOverflow() {
        boolean overflow = false;
        View child = getChildAt(0);
        if (child != null) {
            int measuredWidth = child.getWidth();
            overflow = getWidth() < measuredWidth + getPaddingLeft() + getPaddingRight();
        }
        return overflow;
    }

    /**
     * A null adapter is ignored. On the first fill every item is created through getView. Later
     * calls rebind children at existing positions and create views only for positions past the
     * current child count. Children beyond getCount() are neither removed nor rebound.
     */
    public final void setAdapter(final AppRecommendAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (container.getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, container);
                container.addView(itemView);
            }
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i < container.getChildCount()) {
                    adapter.bindItemView(i, container.getChildAt(i));
                } else {
                    View childView = adapter.getView(i, null, container);
                    container.addView(childView);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Distances are measured from the last recorded down point, so they are meaningful only
        // for MOVE events.
        float dx = Math.abs(downX - ev.getX());
        float dy = Math.abs(downY - ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each gesture starts by keeping the parent out only if there is something to
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(hasOverflow());
                break;
            case MotionEvent.ACTION_MOVE:
                // Keep the parent from intercepting mostly horizontal drags while the content can scroll
                if (!hasOverflow()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if ((dx + touchSlop >= dy) || (dx * 0.3f >= dy)) {
                    // With a slop of 24 px, dx 10 and dy 30 give 34 >= 30, so the drag counts as
                    // horizontal and the parent is kept out. dx 10 and dy 40 falls through to the
                    // else branch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Actual scrolling is left to HorizontalScrollView once the parent's intercept flag is
        // set.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void removeAllViews() {
        // Only the item views are cleared; the container stays the scroll view's child, so
        // setAdapter can refill it.
        container.removeAllViews();
    }

    /**
     * Both constructors call the base initOrientation right after construction. The override only
     * delegates to the base and is final, so further subclasses can't change it.
     */
    class HorizontalLinearLayout extends HorizontalLinearLayoutForListView {

        public HorizontalLinearLayout(Context context) {
            super(context);
            super.initOrientation();
        }

        public HorizontalLinearLayout(Context context, AttributeSet attributeset) {
            super(context, attributeset);
            super.initOrientation();
        }

        @Override
        public final void initOrientation() {
            super.initOrientation();
        }
    }
}
