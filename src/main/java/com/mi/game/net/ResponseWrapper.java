/*
 * Gson reads only resp_common from a response body and ignores the other fields.
 */
package com.mi.game.net;

import com.google.gson.annotations.SerializedName;

public class ResponseWrapper {
    @SerializedName("resp_common")
    ResponseCommon respCommon;
}
