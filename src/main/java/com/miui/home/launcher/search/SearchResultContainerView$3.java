/*
 * Sends an analytics event for each quick-search guide step: shown, a choice made, and closed.
 */
package com.miui.home.launcher.search;

import com.mi.globallauncher.search.SearchResultMaskView;
import com.mi.launcher.analytics.AnalyticsEvent;

public final class SearchResultContainerView$3 implements SearchResultMaskView.QuickSearchGuideListener {
    final SearchResultContainerView container;

    public SearchResultContainerView$3(SearchResultContainerView  view) {
        container = view;
    }

    @Override
    public final void onGuideDismissed() {
        AnalyticsEvent.create("Quick_Search_Guide_Show").send();
    }

    @Override
    public final void onGuideChoice(int choice) {
        // The choice value is forwarded unchanged as the event type.
        AnalyticsEvent.create("Quick_Search_Guide_Open").put("type", choice).send();
    }

    @Override
    public final void onGuideConfirmed() {
        AnalyticsEvent.create("Quick_Search_Guide_Close").send();
    }
}
