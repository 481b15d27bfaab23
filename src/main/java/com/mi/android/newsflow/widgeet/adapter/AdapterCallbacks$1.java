package com.mi.android.newsflow.widgeet.adapter;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Posted after binding with load-more off: turns load-more on once the rows overflow the list.
 */
public final class AdapterCallbacks$1 implements Runnable {
    private final AdapterCallbacks adapter;
    private final LinearLayoutManager manager;

    public AdapterCallbacks$1(AdapterCallbacks adapter, LinearLayoutManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.findLastCompletelyVisibleItemPosition() + 1 != adapter.getItemCount()) {
            adapter.setLoadMoreEnabled(true);
        }
    }
}
