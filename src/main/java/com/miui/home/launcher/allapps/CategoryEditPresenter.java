/*
 * Runs the search-based app picker used while editing a category: search results are shown in
 * selection mode, and tapping an app icon toggles its check mark and its place in a local
 * selection list. When search starts, the list is seeded from the SelectionProvider and every
 * app's check state is synced to it. Confirm pushes the list back to the provider, while Cancel
 * only leaves search. The presenter also supplies a header view holding the two buttons, and
 * resetCategoryEdit returns the shared search bar to the all-apps container.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.SuggestResult;

import java.util.ArrayList;
import java.util.List;

final class CategoryEditPresenter implements BaseSearchController.SearchCallback {
    SelectionProvider selectionListener;
    RelativeLayout headerLayout;
    AllAppsSearchController searchBarController;
    TypefaceIconView okButton;
    TypefaceIconView cancelButton;
    AllAppsCategoryController searchAdapter;
    Context context;
    View headerView;
    View backgroundView;
    TextView titleView;
    TextView subtitleView;
    private AllAppsContainerView allAppsContainer;
    private SearchResultAdapter searchController;
    private List<ShortcutInfo2> selectedApps;

    public CategoryEditPresenter(Context context, AllAppsContainerView allAppsContainer) {
        this.searchAdapter = new AllAppsCategoryController(context);
        // Category headers and, further down, predicted apps are turned off so results form a
        // plain grid.
        this.searchAdapter.showCategoryHeaders = false;
        this.context = context;
        this.allAppsContainer = allAppsContainer;
        // Icon taps in the results go to onShortcutIconClicked instead of launching the app.
        this.searchController = new SearchResultAdapter(LauncherCore.instance.launcher, this.searchAdapter, view -> this.onShortcutIconClicked(view), null);
        this.searchBarController = (AllAppsSearchController) this.allAppsContainer.getSearchBarController();
        this.searchController.setSpanCount(GridUtils.getColumnCount());
        this.searchController.selectionMode = true;
        this.searchController.controller = this.searchBarController;
        // Links the two adapters both ways: the category controller fills its results into this
        // SearchResultAdapter, which runs in selection mode with the shared search bar controller.
        this.searchAdapter.searchAdapter = this.searchController;
        this.searchAdapter.showPredictedApps = false;
        headerLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.category_edit_header, null);
        cancelButton = (TypefaceIconView) headerLayout.findViewById(R.id.btn_cancel);
        okButton = (TypefaceIconView) headerLayout.findViewById(R.id.btn_ok);
        headerLayout.findViewById(R.id.title_container).setVisibility(View.GONE);
        titleView = (TextView) headerLayout.findViewById(R.id.category_edit_title);
        subtitleView = (TextView) headerLayout.findViewById(R.id.category_edit_subtitle);
        backgroundView = headerLayout;
        // Button glyphs come from integer resources, passed as patterns to TypefaceIconView.
        cancelButton.setPattern(this.context.getResources().getInteger(R.integer.quit));
        okButton.setPattern(this.context.getResources().getInteger(R.integer.complete));
        cancelButton.setOnClickListener(view -> this.onCancelClicked(view));
        okButton.setOnClickListener(view -> this.onConfirmClicked(view));
        this.headerView = headerLayout;
        selectedApps = new ArrayList();
    }

    @SensorsDataInstrumented
    private void onConfirmClicked(View v) {
        // Search is left before the picks are handed over; the provider receives this presenter's
        // own list, and CategoryEditController copies it.
        this.searchBarController.exitSearch(true);
        if (this.selectionListener != null) {
            this.selectionListener.setSelectedApps(selectedApps);
        }
        // Each click handler ends by reporting the click to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View v) {
        this.searchBarController.exitSearch(true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Toggles the tapped app in or out of the selection
    @SensorsDataInstrumented
    private void onShortcutIconClicked(View v) {
        // Only app icons tagged with an AppInfo count; other views just get the click report.
        if ((v instanceof ShortcutIcon) && (v.getTag() instanceof AppInfo)) {
            ShortcutIcon icon = (ShortcutIcon) v;
            AppInfo ai = (AppInfo) v.getTag();
            // The model's check state flips first and the icon copies it; the selection list then
            // follows that state.
            ai.toggleChecked();
            icon.setChecked(ai.checkState.checked);
            if (ai.checkState.checked && !this.selectedApps.contains(ai)) {
                    this.selectedApps.add(ai);
                } else if (this.selectedApps.contains(ai)) {
                    this.selectedApps.remove(ai);
                }
            searchAdapter.notifyAppChanged(ai);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hands the search bar back to the all-apps container: this presenter's callback is removed,
     * the mode is set to 0, the drawer's callback and list are bound again, and the picks are
     * cleared.
     */
    public final void resetCategoryEdit() {
        searchBarController.exitSearch(true);
        searchBarController.searchCallback = null;
        searchBarController.searchMode = 0;
        searchBarController.updateSearchBar(true);
        allAppsContainer.bindSearchBar();
        selectedApps.clear();
    }

    @Override
    public final void onSearchEntered() {
        // Starts from the provider's current picks, so edits from an earlier, cancelled search are
        // discarded; selectionListener must be set here, as it is not null-checked.
        selectedApps.clear();
        List<ShortcutInfo2> shortcutList = selectionListener.getSelectedApps();
        selectedApps.addAll(shortcutList);
        List<AppInfo> appInfoList = searchAdapter.apps;
        if (appInfoList != null) {
            // Each app in the category controller gets a check state that matches the list, which
            // unchecks apps not picked; a null app list is skipped.
            for (AppInfo ai : appInfoList) {
                ai.setChecked(selectedApps.contains(ai));
            }
        }
    }

    @Override
    public final void onSearchExiting() {
        // Null results with an empty query clear the shown results before they fade out.
        searchAdapter.setSearchResults(null, "");
        searchBarController.fadeOutSearchResults();
    }

    @Override
    public final void showResults(String query, ArrayList<ComponentKey> results) {
        // A null result list is ignored, leaving the previous results on screen.
        if (results != null) {
            searchAdapter.setSearchResults(results, query);
            searchController.loadPendingIntent(query);
            searchBarController.fadeInSearchResults();
        }
    }

    /**
     * Remote suggestions and search results are not used while picking apps.
     */
    @Override
    public final void onSuggestResult(SuggestResult response) {

    }

    @Override
    public final void onSearchResult(io.branch.search.SearchResult result) {

    }

    @Override
    public final void onSearchCleared() {

    }

    /**
     * Implemented by CategoryEditController: getSelectedApps seeds the picker when search begins
     * and setSelectedApps receives the confirmed picks.
     */
    public interface SelectionProvider {
        void setSelectedApps(List<ShortcutInfo2> list);

        List<ShortcutInfo2> getSelectedApps();
    }
}
