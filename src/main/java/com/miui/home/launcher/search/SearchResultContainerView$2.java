/*
 * Turns search-mask permission and description events into analytics events, encoding each outcome
 * as a numeric type.
 */
package com.miui.home.launcher.search;

import com.mi.globallauncher.search.SearchResultMaskView;
import com.mi.launcher.analytics.AnalyticsEvent;

public final class SearchResultContainerView$2 implements SearchResultMaskView.SearchMaskPermissionListener {
    final SearchResultContainerView container;

    public SearchResultContainerView$2(SearchResultContainerView  view) {
        container = view;
    }

    @Override
    public final void onPermissionDismissed() {
        AnalyticsEvent.create("Branch_Permission_Show").put("type", 1).send();
    }

    @Override
    public final void onPermissionResult(boolean result) {
        // A denied result is logged as type 1 and a granted one as type 2.
        AnalyticsEvent.create("NewSearch_Open").put("type", !result ? 1 : 2).send();
    }

    @Override
    public final void onPermissionRequested(boolean always) {
        // Type 2 marks the always case and type 1 the other.
        AnalyticsEvent.create("NewSearch_Description_Close").put("type", always ? 2 : 1).send();
    }
}
