/*
 * Gson model of a login reply: the user info plus nested string-to-string maps of game tokens,
 * keyed by string.
 */
package com.mi.game.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginResponse {
    @SerializedName("user_info")
    public UserInfo userInfo;

    @SerializedName("game_tokens")
    public Map<String, Map<String, String>> gameTokens;
}
