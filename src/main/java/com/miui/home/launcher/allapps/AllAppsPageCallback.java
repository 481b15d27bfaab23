/*
 * Declares what an all-apps page offers: its current list and scrollable view, edit-mode and hide
 * notifications, and a layout refresh.
 */
package com.miui.home.launcher.allapps;

public interface AllAppsPageCallback   {

    AllAppsRecyclerView getCurrentRecyclerView();

    ScrollableView getCurrentScrollableView();

    void onEditModeChanged(boolean editMode);

    void onAllAppsHidden();

    void refreshAppsLayout();

}
