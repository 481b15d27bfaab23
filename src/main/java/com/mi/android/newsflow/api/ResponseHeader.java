/*
 * Gson target for the envelope's "head" object. NewsResponseMapper accepts only a 2xx resultCode
 * and uses time for decryption. Fields absent from the JSON stay 0 or null. toString lists every
 * field.
 */
package com.mi.android.newsflow.api;

import com.google.gson.annotations.SerializedName;

public final class ResponseHeader {
    @SerializedName("code")
    int resultCode;
    @SerializedName("status")
    int status;
    @SerializedName("time")
    long time;
    @SerializedName("msg")
    String message;
    @SerializedName("server")
    String serverName;
    @SerializedName("version")
    String apiVersion;

    @Override // java.lang.Object
    public final String toString() {
        return "BaseResponseHeader{resultCode='" + this.resultCode + "', status='" + this.status + "', time=" + this.time + ", message=" + this.message + ", serverName=" + this.serverName + ", apiVersion=" + this.apiVersion + '}';
    }
}
