package io.branch.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of a search answer: its name, iconUrl its icon's address, packageName its package, links
 * its links in the service's order.
 */
public final class BranchAppResult {
    public final String name;
    public final String iconUrl;
    public final String packageName;
    public final List<BranchLinkResult> links = new ArrayList<>();

    private BranchAppResult(String name, String iconUrl, String packageName) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
    }

    /**
     * Reads {"name","icon_url","package","links":[link ...]}.
     */
    static BranchAppResult fromJson(JSONObject json) throws JSONException {
        BranchAppResult app = new BranchAppResult(json.optString("name"),
                BranchLinkResult.opt(json, "icon_url"), json.optString("package"));
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            app.links.add(BranchLinkResult.fromJson(links.getJSONObject(i), app));
        }
        return app;
    }
}
