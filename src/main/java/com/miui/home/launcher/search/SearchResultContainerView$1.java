/*
 * Listens for hint events from the search mask. Showing hints and picking one each send an
 * analytics event, and a picked hint also becomes the search query.
 */
package com.miui.home.launcher.search;

import com.mi.globallauncher.search.SearchResultMaskView;
import com.mi.launcher.analytics.AnalyticsEvent;

public final class SearchResultContainerView$1 implements SearchResultMaskView.SearchHintListener {
    final SearchResultContainerView container;

    public SearchResultContainerView$1(SearchResultContainerView  view) {
        container = view;
    }

    @Override
    public final void onHintsShown() {
        AnalyticsEvent.create("Show_Hotitem").send();
    }

    @Override
    public final void onHintSelected(String query) {
        // The chosen hint becomes the query text and the controller is set to two columns before
        // the click is logged.
        container.searchController.setQueryText(query);
        container.searchController.setColumns(2);
        AnalyticsEvent.create("Click_Hotitem").send();
    }
}
