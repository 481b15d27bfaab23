/*
 * Gson target for the response envelope: the "head" object and the "data" string that holds the
 * encrypted payload.
 */
package com.mi.android.newsflow.api;

import com.google.gson.annotations.SerializedName;

public final class ApiResponse {
    @SerializedName("head")
    ResponseHeader header;
    @SerializedName("data")
    String body;
}
