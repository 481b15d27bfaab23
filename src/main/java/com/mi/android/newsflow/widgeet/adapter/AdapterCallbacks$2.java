/*
 * When run after a bind, checks whether the staggered grid's rows overflow the screen and enables
 * load-more only in that case.
 */
package com.mi.android.newsflow.widgeet.adapter;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Posted after binding with load-more off: turns load-more on once the rows overflow the grid.
 */
public final class AdapterCallbacks$2 implements Runnable {
    private final AdapterCallbacks adapter;
    private final StaggeredGridLayoutManager manager;

    public AdapterCallbacks$2(AdapterCallbacks adapter, StaggeredGridLayoutManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    @Override
    public void run() {
        int last = -1;
        // There is one entry per span. Passing null lets the manager allocate the array, and a
        // span with no completely visible row reports -1.
        for (int position : manager.findLastCompletelyVisibleItemPositions(null)) {
            last = Math.max(last, position);
        }
        // With 10 rows and a largest completely visible position of 9, 9 + 1 equals the count:
        // everything fits, so load-more stays off. Any smaller maximum enables it.
        if (last + 1 != adapter.getItemCount()) {
            adapter.setLoadMoreEnabled(true);
        }
    }
}
