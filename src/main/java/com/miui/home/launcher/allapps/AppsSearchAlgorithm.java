/*
 * Local matching is synchronous: doSearch ranks the controller's app list and hands the ordered
 * keys to the callback before anything else. Only when that callback is the drawer container and
 * branch search is open does it also start a search task and an auto-suggest request, both tied to
 * one reused BranchSearchAlgorithm that holds the query, the callback and a cancel flag.
 * setCancelled blocks later doSearch calls and copies the flag into that object.
 */
package com.miui.home.launcher.allapps;

import android.text.TextUtils;

import com.mi.globallauncher.branch.AutoSuggestListener;
import com.mi.globallauncher.branch.BranchSearchAlgorithm;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.util.ComponentKey;

import io.branch.search.BranchSearch;
import io.branch.search.BranchSearch$2;
import io.branch.search.SearchClient;
import io.branch.search.SearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the apps of the controller's list that match a query: titles that start with it first,
 * then titles with a word that starts with it, then titles that contain it, then titles whose
 * initials (AppInfo.categoryDraft) start with it. With branch search open on the drawer's own
 * controller, the query also goes to the search service for links and suggestions.
 */
public class AppsSearchAlgorithm {
    private final BaseSearchController controller;
    private BranchSearchAlgorithm branchSearch;
    /**
     * While true, doSearch returns without answering; it stays set until setCancelled(false).
     */
    private boolean cancelled;

    public AppsSearchAlgorithm(BaseSearchController controller) {
        this.controller = controller;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (branchSearch != null) {
            branchSearch.cancelled = cancelled;
        }
    }

    public final void doSearch(String query, BaseSearchController.SearchCallback callback) {
        if (cancelled || callback == null) {
            return;
        }
        // The local result is delivered first, so the callback has app matches regardless of what
        // the remote requests do.
        callback.showResults(query, search(controller.getAppsController().apps, query));
        if (callback instanceof AllAppsContainerView && BranchSearchManager.sInstance.isBranchOpen()) {
            if (branchSearch == null) {
                branchSearch = new BranchSearchAlgorithm();
            }
            // The same object is reused for every query: its fields are overwritten each time, and
            // its flag is cleared because this point is reached only while this class is not
            // cancelled.
            branchSearch.callback = callback;
            branchSearch.query = query;
            branchSearch.cancelled = false;
            branchSearch.startTime = System.currentTimeMillis();
            branchSearch.new SearchTask(query).run();
            SearchClient.autoSuggest(SearchRequest.create(query), new BranchSearch$2(BranchSearch.instance, new AutoSuggestListener(branchSearch)));
        }
    }

    static ArrayList<ComponentKey> search(List<AppInfo> apps, String query) {
        // The query is trimmed and lower-cased with the default locale; titles are lower-cased the
        // same way in rank but not trimmed.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<List<ComponentKey>> ranks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ranks.add(new ArrayList<>());
        }
        // A blank query gives an empty list rather than every app.
        if (!q.isEmpty()) {
            for (AppInfo app : apps) {
                int rank = rank(app, q);
                if (rank >= 0) {
                    ranks.get(rank).add(app.getComponentKey());
                }
            }
        }
        ArrayList<ComponentKey> result = new ArrayList<>();
        // Buckets are joined in rank order, and apps keep the list's order inside a bucket: for
        // "ca", "Calc" (rank 0), "My Cards" (rank 1) and "Pica" (rank 2) come back in that order.
        for (List<ComponentKey> keys : ranks) {
            result.addAll(keys);
        }
        return result;
    }

    private static int rank(AppInfo app, String q) {
        String title = app.getTitle() == null ? "" : app.getTitle().toLowerCase(Locale.getDefault());
        if (title.startsWith(q)) {
            return 0;
        }
        // Words are split on runs of whitespace or punctuation; the first word was already caught
        // by the prefix test above.
        for (String word : title.split("[\\s\\p{Punct}]+")) {
            if (word.startsWith(q)) {
                return 1;
            }
        }
        if (title.contains(q)) {
            return 2;
        }
        // Checked last, so an app whose title matches in any way is never ranked by this text.
        if (app.categoryDraft != null && !TextUtils.isEmpty(app.categoryDraft.text)
                && app.categoryDraft.text.startsWith(q)) {
            return 3;
        }
        // A negative rank keeps the app out of the result.
        return -1;
    }
}
