/*
 * Holds a game list's type and list text, filled by Gson through the serialized names or from a
 * JSON object; null JSON leaves both unset.
 */
package com.mi.globallauncher.advertise.gamelist;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class GameListInfo {
    @SerializedName("type")
    public int gameType;

    @SerializedName("gameList")
    public String gameList;

    public GameListInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        gameType = json.optInt("type");
        gameList = json.optString("gameList");
    }
}
