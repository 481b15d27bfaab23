/*
 * Tracks scrolling of the search result list to log one branch-result scroll event. onScrolled
 * sets the container's hasScrolled flag on any vertical movement, and onScrollStateChanged reports
 * it once the list comes to rest.
 */
package com.miui.home.launcher.search;

import android.support.v7.widget.RecyclerView;

import com.mi.launcher.analytics.AnalyticsEvent;

public final class SearchResultContainerView$4 extends RecyclerView.OnScrollListener {
    final SearchResultContainerView container;

    public SearchResultContainerView$4(SearchResultContainerView  view) {
        container = view;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);

        // Reports only at rest, while the controller has no extra column and the adapter holds
        // branch results.
        if ((state == RecyclerView.SCROLL_STATE_IDLE)
                && !container.searchController.hasExtraColumn && container.resultAdapter.hasBranchResult()) {
            if (container.hasScrolled) {
                AnalyticsEvent.create("Scroll_Branch_Result").
                        put("source", container.searchController.getColumnCount(false)).
                        send();
                // Setting hasExtraColumn stops both this check and onScrolled from firing again,
                // so the event is sent once per change of that flag.
                container.searchController.hasExtraColumn = true;
                container.hasScrolled = false;
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Horizontal movement alone never counts; only a nonzero dy marks a scroll.
        if (!container.searchController.hasExtraColumn) {
            if (Math.abs(dy) > 0) {
                container.hasScrolled = true;
            }
        }
    }
}
