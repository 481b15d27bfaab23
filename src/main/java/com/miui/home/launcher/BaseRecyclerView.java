/*
 * A RecyclerView base that pairs the list with a separately created fast-scroll bar view in a
 * parent ViewGroup, plus an optional long-press helper. After inflation it registers itself as its
 * own item-touch listener, so handleTouchEvent sees each touch before RecyclerView's own handling;
 * it starts and cancels the long press and intercepts while the bar is dragging. setParent must
 * run before the view is attached, because onAttachedToWindow reads parentView to find the popup
 * and to build a fresh bar. Subclasses receive scroll deltas through updateScrollPosition and turn
 * a scroll position into a thumb offset with updateThumbOffset.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;

public abstract class BaseRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    protected LongPressHelper longPressHelper;
    protected ViewGroup parentView;
    protected TextView popupView;
    public BaseRecyclerViewScrollBar scrollBar;
    public boolean fastScrollEnabled = false;
    /**
     * Holds the last dy reported by onScrolled. shouldStopScrolling uses it to tell a slow glide
     * from a fast fling.
     */
    private int scrollOffset = 0;
    /**
     * This is 4dp in pixels. For example, a density of 3.0 gives 12 px.
     */
    private float scrollThreshold = getResources().getDisplayMetrics().density * 4.0f;
    /**
     * This is the margin allowed around the view's bounds before a MOVE cancels the pending long
     * press.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * One Rect is reused by isTouchOnChild so that no rect is allocated per touch.
     */
    private Rect hitRect = new Rect();

    protected abstract BaseRecyclerViewScrollBar createScrollBar(ViewGroup viewGroup);

    protected void onPrepareScroll() {
    }

    protected abstract void updateScrollPosition(int i);

    public abstract int getCurrentScrollY();

    protected abstract int getAvailableScrollHeight();

    /**
     * Forwards the per-frame delta, not an absolute position, to subclasses.
     */
    final class ScrollListener extends RecyclerView.OnScrollListener {
        public ScrollListener() {
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            BaseRecyclerView.this.scrollOffset = dy;
            BaseRecyclerView.this.updateScrollPosition(dy);
        }
    }

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        addOnScrollListener(new ScrollListener());
    }

    public void setParent(View view) {
        this.parentView = (ViewGroup) view;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
        // Each call replaces the previous helper with one using a delay of 500.
        this.longPressHelper = new LongPressHelper(this, onLongClickListener);
        this.longPressHelper.delay = 500;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        LongPressHelper longPressHelper = this.longPressHelper;
        // The helper exists only after setOnLongClickListener, so the null check covers lists
        // without a long-click listener.
        if (longPressHelper != null) {
            longPressHelper.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return handleTouchEvent(motionEvent);
    }

    /**
     * Requests from children to stop intercepting are ignored, and no state changes here.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouchEvent(motionEvent);
    }

    // Drives the long-press helper; the event is consumed while the scroll bar is being dragged.
    private boolean handleTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (this.longPressHelper != null) {
            // A new gesture first clears any press left pending from the previous one.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                this.longPressHelper.cancel();
            }
            // Once the long press has fired, or while the bar is dragged, the rest of the gesture
            // is consumed. This needs scrollBar, which onAttachedToWindow creates.
            if (this.longPressHelper.triggered || this.scrollBar.isDragging()) {
                this.longPressHelper.cancel();
                return true;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a slow scroll is halted by a tap, so a fast fling keeps going.
                if (shouldStopScrolling(ev)) {
                    stopScroll();
                }
                // The long press starts only when the touch falls outside every child's hit rect,
                // which leaves item views to handle their own presses.
                if (this.longPressHelper != null && !this.scrollBar.isDragging() && !isTouchOnChild(ev)) {
                    this.longPressHelper.start();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.longPressHelper != null) {
                    this.longPressHelper.cancel();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The press is cancelled only when the finger leaves the view's bounds widened by
                // touchSlop.
                if (this.longPressHelper != null && !LauncherUtils2.isPointInsideView(this, ev.getX(), ev.getY(), this.touchSlop)) {
                    this.longPressHelper.cancel();
                    break;
                }
                break;
        }
        // Returning true from the intercept call routes the rest of the gesture to onTouchEvent
        // instead of list scrolling.
        return this.scrollBar.isDragging();
    }

    private boolean shouldStopScrolling(MotionEvent motionEvent) {
        // For example, at density 3 the threshold is 12. A last dy of 5 while the list is settling
        // stops it, while a dy of 40 does not.
        return motionEvent.getAction() == MotionEvent.ACTION_DOWN && Math.abs(this.scrollOffset) < this.scrollThreshold && getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    protected final void updateThumbOffset(int scrollY, int availableScrollHeight) {
        // With nothing to scroll, the bar gets -1, and the division below is never reached with
        // zero.
        if (availableScrollHeight <= 0) {
            this.scrollBar.setThumbOffsetY(-1.0f);
            return;
        }
        // The ratio is computed in float before scaling and is then truncated. For example,
        // scrollY 500 of 2000 with a 800 px bar range gives 0.25 × 800 = 200.
        int availableScrollBarHeight = (int) ((float) scrollY / availableScrollHeight * getAvailableScrollBarHeight());
        this.scrollBar.updateLayout();
        this.scrollBar.setThumbOffsetY(availableScrollBarHeight);
    }

    protected int getAvailableScrollBarHeight() {
        // The thumb's whole travel range is the track minus the bar's padding and the thumb
        // itself. For example, 1000 − 20 − 20 − 100 = 860.
        return getScrollbarTrackHeight() - this.scrollBar.getPaddingTop() - this.scrollBar.getPaddingBottom() - this.scrollBar.getThumbHeight();
    }

    protected int getScrollbarTrackHeight() {
        return getHeight();
    }

    public final void updateScrollBarVisibility(boolean show) {
        BaseRecyclerViewScrollBar baseRecyclerViewScrollBar = this.scrollBar;
        if (baseRecyclerViewScrollBar != null) {
            // The bar is shown only when fast scroll is on, the caller asks for it, a layout
            // manager is set, and the content overflows the view on either axis. Otherwise it is
            // hidden.
            if (this.fastScrollEnabled && show && getLayoutManager() != null && (computeHorizontalScrollRange() > getWidth() || computeVerticalScrollRange() > getHeight())) {
                this.scrollBar.show();
            } else {
                baseRecyclerViewScrollBar.hide();
            }
        }
    }

    public final void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        BaseRecyclerViewScrollBar baseRecyclerViewScrollBar = this.scrollBar;
        if (baseRecyclerViewScrollBar != null) {
            // Unlike updateScrollBarVisibility, this shows the bar without checking whether the
            // content overflows.
            if (enabled) {
                baseRecyclerViewScrollBar.show();
            } else {
                baseRecyclerViewScrollBar.hide();
            }
        }
    }

    public void setScrollBar(BaseRecyclerViewScrollBar baseRecyclerViewScrollBar) {
        this.scrollBar = baseRecyclerViewScrollBar;
        // Callers must pass a non-null bar, since it is dereferenced here.
        if (!this.fastScrollEnabled) {
            this.scrollBar.hide();
        }
    }

    public BaseRecyclerViewScrollBar getScrollBar() {
        return this.scrollBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs only for XML-inflated instances. A list built in code never registers its own
        // touch handling.
        addOnItemTouchListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Throws if setParent was not called before attachment.
        this.popupView = (TextView) this.parentView.findViewById(R.id.fast_scroller_popup);
        BaseRecyclerViewScrollBar baseRecyclerViewScrollBar = this.scrollBar;
        if (baseRecyclerViewScrollBar != null) {
            // The old bar is released and removed before it is replaced, so reattaching does not
            // leave two bars in the parent.
            baseRecyclerViewScrollBar.release();
            this.parentView.removeView(this.scrollBar);
        }
        this.scrollBar = createScrollBar(this.parentView);
        this.scrollBar.setPopupView(this.popupView);
        this.scrollBar.setDetachThumbOnFastScroll();
        // The new bar starts hidden until setFastScrollEnabled or updateScrollBarVisibility shows
        // it. Setting GONE directly skips onHide.
        if (this.scrollBar.getVisibility() != View.GONE) {
            this.scrollBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // After every draw, subclasses are called with a zero delta, so they can recompute
        // position even when no scroll occurred.
        updateScrollPosition(0);
    }

    private boolean isTouchOnChild(MotionEvent event) {
        int childCount = getChildCount();
        // Child hit rects and event coordinates are both in this view's space. With no children,
        // the method returns false.
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).getHitRect(this.hitRect);
            if (this.hitRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
