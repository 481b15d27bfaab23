package com.miui.home.launcher.allapps;

import android.content.Context;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;

import io.branch.search.BranchAppResult;
import io.branch.search.SearchResult;

import java.util.List;

/**
 * The drawer's own list: all apps, the predicted row, the colour filter and, in search, the rows
 * the search service adds (512 divider, 2048 app title, 64 link, 128 suggestions).
 */
public class AppsData extends AllAppsCategoryController {
    public boolean colorFilterEnabled;
    public boolean predictionEnabled;
    public boolean suggestReady;
    private String query = "";

    public AppsData(Context context) {
        super(context);
        this.colorFilterEnabled = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        this.predictionEnabled = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
        this.showPredictedApps = predictionEnabled;
    }

    /**
     * Apps that were added or shown again, after the caller took the hidden ones out: each
     * replaces the app it updates, or joins the list (the loader's full list comes by setApps).
     */
    public final void setAppsFiltered(List<AppInfo> list) {
        addApps(list);
    }

    /**
     * Apps of removed packages, or apps just hidden: they leave the list.
     */
    public final void setAppsWithGroups(List<AppInfo> list) {
        removeApps(list);
    }

    public final void onColorFilterChanged() {
        applyColorFilter(colorFilterEnabled ? selectedColorType : 0);
    }

    public final void onPredictedAppsChanged() {
        showPredictedApps = predictionEnabled;
        refreshItems();
    }

    @Override
    public final void setSearchResults(List<ComponentKey> keys, String query) {
        this.query = query == null ? "" : query;
        // Suggestions are taken only while results for a query are shown.
        suggestReady = keys != null && !this.query.isEmpty();
        super.setSearchResults(keys, query);
    }

    /**
     * The search service's apps and links for the current query, after the drawer's own rows; a
     * null answer (an error) or one for an older query changes nothing.
     */
    public final void setSearchResult(SearchResult result) {
        if (result == null || !query.equals(result.request.query) || result.apps.isEmpty()) {
            return;
        }
        for (int i = adapterItems.size() - 1; i >= 0; i--) {
            int viewType = adapterItems.get(i).viewType;
            if (viewType == 512 || viewType == 2048 || viewType == 64 || viewType == 4096) {
                adapterItems.remove(i);
            }
        }
        adapterItems.add(new AppItem(512));
        for (BranchAppResult app : result.apps) {
            AppItem title = new AppItem(2048);
            title.data = app;
            adapterItems.add(title);
            for (int i = 0; i < app.links.size(); i++) {
                AppItem link = new AppItem(64);
                link.data = app.links.get(i);
                link.extra = i;
                adapterItems.add(link);
            }
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the suggestion row; index -1 means no row is kept.
     */
    public final void updateSuggestItem(int index) {
        for (int i = adapterItems.size() - 1; i >= 0; i--) {
            if (adapterItems.get(i).viewType == 128 && i != index) {
                adapterItems.remove(i);
                if (searchAdapter != null) {
                    searchAdapter.notifyItemRemoved(i);
                }
            }
        }
    }
}
