/*
 * Scroll state is derived from the item list rather than from the layout manager: getScrollOffset
 * sums one measured height per row, and the current scroll, the scrollable range and the thumb
 * position are all built on it. Until setApps is given a controller, the thumb is not updated and
 * the current scroll reports zero. The base view asks createScrollBar for its bar, which the
 * factory builds; the preference listener registered there lives until the view is detached. The
 * bar reports back through onSelectIndex, onSelectPosition and onSelectEnd, which pass the current
 * scroll and range to the highlight helper or scroll the list directly.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.miui.home.launcher.BaseRecyclerView;
import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.allapps.throttle.ScrollbarVibrator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.List;

/**
 * The drawer's grid. Scroll positions are computed from the row heights per view type that the
 * container measures (viewTypeHeights); the fast-scroll bar (letter index or plain thumb, as the
 * preference says) scrolls to a letter's first app or to a fraction of the list.
 */
public class AllAppsRecyclerView extends BaseRecyclerView
        implements BaseRecyclerViewScrollBar.OnSelectIndexItemListener, ScrollableView {
    /**
     * Heights keyed by view type; a type with no entry reads as 0, so rows of that type add no
     * height to any offset.
     */
    public final SparseIntArray viewTypeHeights = new SparseIntArray();
    public boolean reverseLayout;
    public boolean scrollBarAttached;
    public AllAppsHighlightHelper highlightHelper;
    private AllAppsCategoryController apps;
    private AllAppsScrollBarFactory scrollBarFactory;
    private HeaderElevationScrollListener elevationController;
    /**
     * Icon items share rows of this many; setNumAppsPerRow keeps it at least 1, so the modulo in
     * getScrollOffset never divides by zero.
     */
    private int numAppsPerRow = 1;
    private boolean autoScroll;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollBarFactory = new AllAppsScrollBarFactory(this);
    }

    @Override
    public View getView() {
        return this;
    }

    public final void setApps(AllAppsCategoryController apps) {
        this.apps = apps;
        // Each new controller gets its own highlight helper; a null controller leaves no helper,
        // so the adapter's listener is cleared as well.
        this.highlightHelper = apps == null ? null : new AllAppsHighlightHelper(this, apps);
        bindHighlightHelper();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Binding again here covers an adapter that is set after setApps.
        super.setAdapter(adapter);
        bindHighlightHelper();
    }

    private void bindHighlightHelper() {
        // Only the grid adapter has a viewHolderListener; any other adapter is left as it is.
        if (getAdapter() instanceof AllAppsGridAdapter) {
            ((AllAppsGridAdapter) getAdapter()).viewHolderListener = highlightHelper;
        }
    }

    public final void setNumAppsPerRow(int numAppsPerRow) {
        this.numAppsPerRow = Math.max(1, numAppsPerRow);
    }

    public final void setElevationController(HeaderElevationScrollListener elevationController) {
        this.elevationController = elevationController;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * Edit mode is the drawer at rest with its full list: the fast-scroll bar is offered.
     */
    public final void setEditMode(boolean editMode) {
        // Fast scrolling and the bar's visibility are switched together, so the bar never shows
        // while fast scroll is off through this path.
        setFastScrollEnabled(editMode);
        updateScrollBarVisibility(editMode);
    }

    public final void setScrollBarTextColor(int color) {
        if (scrollBar instanceof LetterIndexBar) {
            ((LetterIndexBar) scrollBar).setTextColor(color);
        } else if (scrollBar instanceof DefaultFastScrollBar) {
            ((DefaultFastScrollBar) scrollBar).setTextColor(color);
        }
    }

    public final void scrollToTop() {
        // The running fling is stopped first, so it cannot carry the list away from position 0
        // after the jump.
        stopScroll();
        scrollToPosition(0);
        if (highlightHelper != null) {
            highlightHelper.reset();
        }
    }

    /**
     * Lets the next layout fade the rows in.
     */
    public final void setAnimation() {
        setLayoutAnimation(new LayoutAnimationController(
                AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), 0.05f));
    }

    public final void refreshScrollBar(boolean show) {
        updateScrollBarVisibility(show);
        // The argument is ignored by updateScrollPosition; this call just moves the thumb to match
        // the current offset.
        updateScrollPosition(0);
    }

    @Override
    protected BaseRecyclerViewScrollBar createScrollBar(ViewGroup parent) {
        // The factory is given the parent, the popup and this listener before each bar is built.
        scrollBarFactory.container = parent;
        scrollBarFactory.popupView = popupView;
        scrollBarFactory.onSelectListener = this;
        BaseRecyclerViewScrollBar bar = scrollBarFactory.createScrollBar();
        bar.setOnSelectIndexItemListener(this);
        // Only one preference listener is registered per attachment; onDetachedFromWindow
        // unregisters and clears it, so the next bar created after reattaching registers a new
        // one.
        if (scrollBarFactory.prefListener == null) {
            scrollBarFactory.prefListener = new AllAppsScrollBarFactory$1(scrollBarFactory, null);
            DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(
                    "use_letter_fast_scroll_bar", scrollBarFactory.prefListener);
        }
        scrollBarAttached = true;
        return bar;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollBarAttached = false;
        if (scrollBarFactory.prefListener != null) {
            DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(scrollBarFactory.prefListener);
            scrollBarFactory.prefListener = null;
        }
    }

    @Override
    protected void updateScrollPosition(int dy) {
        // The thumb is recomputed from the whole layout each time, whatever distance was scrolled.
        if (scrollBar != null && apps != null) {
            updateThumbOffset(getCurrentScrollY(), getAvailableScrollHeight());
        }
    }

    /**
     * Distance from the list's top to the top of the row holding the item, plus extra.
     */
    public final int getScrollOffset(int position, int extra) {
        List<AllAppsCategoryController.AppItem> items = apps.items;
        int y = 0;
        int rowTop = 0;
        int column = 0;
        // The walk stops at the list's end, so a position past it gives the last row's top, and a
        // negative position gives just extra.
        for (int i = 0; i <= position && i < items.size(); i++) {
            int viewType = items.get(i).viewType;
            boolean icon = AllAppsGridAdapter.isIconType(viewType);
            // A non-icon item always opens its own row; an icon opens one only when the previous
            // row is full (column back at 0). Example with a 100 px header, 200 px icon rows and 4
            // per row: position 5 is the fifth icon, whose row starts at 300, so the result is 300
            // + extra.
            if (!icon || column == 0) {
                rowTop = y;
                y += viewTypeHeights.get(viewType);
                column = 0;
            }
            // After a non-icon item the column returns to 0, so the next icon starts a fresh row.
            column = icon ? (column + 1) % numAppsPerRow : 0;
        }
        return rowTop + extra;
    }

    @Override
    public int getCurrentScrollY() {
        if (apps == null || getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int position = getChildAdapterPosition(child);
        if (position < 0) {
            return 0;
        }
        // Padding plus the first visible row's offset, minus where that child is drawn: padding
        // 20, offset 300 and a decorated top of -50 give 370.
        return getPaddingTop() + getScrollOffset(position, 0) - getLayoutManager().getDecoratedTop(child);
    }

    @Override
    protected int getAvailableScrollHeight() {
        if (apps == null || apps.items.isEmpty()) {
            return 0;
        }
        int last = apps.items.size() - 1;
        // The last row's height is passed as extra, so this is the bottom of the content including
        // both paddings.
        int contentHeight = getPaddingTop() + getScrollOffset(last, viewTypeHeights.get(apps.items.get(last).viewType))
                + getPaddingBottom();
        // Floored at 0 so a list shorter than the view has no range: paddings 20 + 20, last row
        // top 1000 and height 200 give 1240, and a view 1000 px tall leaves 240.
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public final void onSelectIndex(String sectionName) {
        // The letter is shown and the vibration fires even when no controller is bound; only the
        // scroll to the section needs one.
        if (popupView != null) {
            popupView.setText(sectionName);
        }
        ScrollbarVibrator.getInstance().vibrate(this);
        if (apps == null || highlightHelper == null) {
            return;
        }
        // The first event whose section name matches wins; when none matches, the list does not
        // move.
        for (AllAppsCategoryController.SelectionEvent event : apps.selectionEvents) {
            if (event.sectionName.equals(sectionName)) {
                highlightHelper.selectItem(getCurrentScrollY(), getAvailableScrollHeight(), event);
                return;
            }
        }
    }

    @Override
    public final void onSelectPosition(float fraction) {
        // scrollBy is relative, so the current offset is taken away: a fraction of 0.5 over a
        // range of 240 with 30 already scrolled moves the list 90 px.
        scrollBy(0, (int) (fraction * getAvailableScrollHeight()) - getCurrentScrollY());
    }

    @Override
    public final void onSelectEnd() {
        if (highlightHelper != null) {
            highlightHelper.waitForScroll();
        }
    }
}
