package com.mi.globallauncher.advertise.gamelist;

import org.json.JSONObject;

/**
 * One recommended game of the search page's list: {id, url, title, rank, iconUrl, hidden}.
 */
public final class RecommendGame {
    public final int id;
    public final String url;
    public final String title;
    public final int rank;
    public final String iconUrl;
    public final boolean hidden;

    public RecommendGame(JSONObject json) {
        id = json.optInt("id");
        url = json.optString("url");
        title = json.optString("title");
        rank = json.optInt("rank");
        iconUrl = json.optString("iconUrl", null);
        hidden = json.optBoolean("hidden");
    }
}
