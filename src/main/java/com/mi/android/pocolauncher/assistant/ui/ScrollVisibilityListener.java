/*
 * Scroll listener that, each time scrolling stops, measures how much of each visible item of a
 * LinearLayoutManager list is on screen as an integer percent from 0 to 100 and reports the
 * figures keyed by adapter position through a callback.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener {

    RecyclerView recyclerView;
    /**
     * Both fields are package-private and set by the owning view; calculateVisiblePercents
     * dereferences them, so they must be set first.
     */
    ScrollVisibilityListener.VisibilityCallback callback;

    // reusable rects
    private Rect visibleRect = new Rect();
    /**
     * Reused on every call to avoid allocating a new Rect for each item.
     */
    private Rect itemRect = new Rect();

    public final void calculateVisiblePercents() {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
        final int first = linearLayoutManager.findFirstVisibleItemPosition();
        final int last = linearLayoutManager.findLastVisibleItemPosition();
        final SparseIntArray visibleAreaPercents = new SparseIntArray();

        // Both rects are in global screen coordinates, so item and list edges can be compared
        // directly.
        recyclerView.getGlobalVisibleRect(visibleRect);

        for (int position = first; position <= last; position++) {

            final View view = layoutManager.findViewByPosition(position);
            if (view == null) {
                continue;
            }
            int percent;
            view.getGlobalVisibleRect(itemRect);
            // List edges 0 to 1000: an item clipped at the bottom, with top 900 and height 300,
            // gives 100 * 100 / 300 = 33; an item clipped at the top, with visible bottom 200 and
            // height 300, gives 66, and integer division drops the fraction.
            if (itemRect.bottom >= visibleRect.bottom) {
                percent = 100 * (visibleRect.bottom - itemRect.top) /
                        layoutManager.findViewByPosition(position).getHeight();
            } else {
                percent = 100 * (itemRect.bottom - visibleRect.top) /
                        layoutManager.findViewByPosition(position).getHeight();
            }
            // A fully visible item goes over 100 (bottom 500, top edge 0, height 300 gives 166),
            // so the value is capped.
            if (percent > 100) {
                percent = 100;
            }

            visibleAreaPercents.put(position, percent);
        }

        // the callback runs even when no item is visible
        callback.onVisiblePercentCalculated(visibleAreaPercents);
    }

    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Percentages are computed only once scrolling stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            calculateVisiblePercents();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    interface VisibilityCallback {
        void onVisiblePercentCalculated(SparseIntArray visibleAreaPercents);
    }
}
