/*
 * Gson model for the user id, token and token expiry time read from JSON.
 */
package com.mi.game.model;

import com.google.gson.annotations.SerializedName;

public final class UserInfo {
    @SerializedName("uid")
    public long uid;
    @SerializedName("token")
    public String token;
    @SerializedName("token_expire_time")
    public long tokenExpireTime;
}
