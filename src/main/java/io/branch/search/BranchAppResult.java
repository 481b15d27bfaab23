package io.branch.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of a search answer: a its name, b its icon's address, c its package, d its links in the
 * service's order.
 */
public final class BranchAppResult {
    public final String a;
    public final String b;
    public final String c;
    public final List<BranchLinkResult> d = new ArrayList<>();

    private BranchAppResult(String name, String iconUrl, String packageName) {
        this.a = name;
        this.b = iconUrl;
        this.c = packageName;
    }

    /**
     * Reads {"name","icon_url","package","links":[link ...]}.
     */
    static BranchAppResult a(JSONObject json) throws JSONException {
        BranchAppResult app = new BranchAppResult(json.optString("name"),
                BranchLinkResult.opt(json, "icon_url"), json.optString("package"));
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            app.d.add(BranchLinkResult.a(links.getJSONObject(i), app));
        }
        return app;
    }
}
