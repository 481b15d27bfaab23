package com.miui.home.launcher.allapps;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's content below the search bar: one grid (AllAppsSingleTypeContainerView) or the
 * category pager (AllAppsCategoryContainerView). AllAppsContainerView drives it through these.
 */
public interface AllAppsContainerCallbacks {
    void setUp(AppsData apps, AllAppsContainerView container);

    void setApps(AppsData apps);

    /**
     * allApps: the whole new list, or null; updated: apps that changed, with the broadcast.
     */
    void setData(List<AppInfo> allApps, ArrayList<AppInfo> updated, Intent intent);

    void setContentPaddingTop(int top);

    void onReset();

    void onRecycle();

    void onHide();

    void onSearchStateChanged(boolean searchState);

    boolean isSearching();

    boolean isAnimating();

    boolean isTouchInsideHeader(MotionEvent event);

    void scrollToTop();

    void setDrawerExpanded(boolean expanded);

    void refreshSettingTip();

    void updateBackgroundColor();

    void refreshColors();

    void updateTheme();

    View getAllAppsView();

    List<AllAppsRecyclerView> getAllRecyclerView();

    int getCurrentPagePosition();

    AllAppsRecyclerView getCurrentRecyclerView();

    ScrollableView getCurrentScrollableView();

    /**
     * A tap on the search bar that the content handles itself; none of the contents does.
     */
    default boolean enterSearch() {
        return false;
    }
}
