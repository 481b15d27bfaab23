package io.branch.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a search: a is the request it answers, b the apps found, each with its links.
 */
public final class h {
    public final g a;
    public final List<BranchAppResult> b = new ArrayList<>();

    private h(g request) {
        this.a = request;
    }

    /**
     * Reads {"results":[app ...]}; a missing array gives no apps.
     */
    static h a(g request, JSONObject json) throws JSONException {
        h result = new h(request);
        JSONArray apps = json.optJSONArray("results");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            result.b.add(BranchAppResult.a(apps.getJSONObject(i)));
        }
        return result;
    }
}
