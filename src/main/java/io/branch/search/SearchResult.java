package io.branch.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a search: request is the request it answers, apps the apps found, each with its links.
 */
public final class SearchResult {
    public final SearchRequest request;
    public final List<BranchAppResult> apps = new ArrayList<>();

    private SearchResult(SearchRequest request) {
        this.request = request;
    }

    /**
     * Reads {"results":[app ...]}; a missing array gives no apps.
     */
    static SearchResult fromJson(SearchRequest request, JSONObject json) throws JSONException {
        SearchResult result = new SearchResult(request);
        JSONArray apps = json.optJSONArray("results");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            result.apps.add(BranchAppResult.fromJson(apps.getJSONObject(i)));
        }
        return result;
    }
}
