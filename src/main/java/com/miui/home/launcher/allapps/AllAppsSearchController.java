package com.miui.home.launcher.allapps;

/**
 * The drawer's search bar controller. Search type 0 is the drawer's own search; category edit sets
 * 1, where results are picked rather than launched.
 */
public class AllAppsSearchController extends BaseSearchController {
    public int searchMode;

    @Override
    public final int getSearchType() {
        return searchMode;
    }

    @Override
    protected final AppsSearchAlgorithm createSearchEngine() {
        return new AppsSearchAlgorithm(this);
    }
}
