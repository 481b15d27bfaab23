/*
 * Top level of the config response, pairing the data payload with the head object, both parsed by
 * Gson from their SerializedName keys.
 */
package com.miui.home.gamebooster.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.miui.home.gamebooster.http.Head;

@Keep
public class ConfigResult {


    /**
     * Null when the response lacks data; the job service then applies nothing but still reports
     * success.
     */
    @SerializedName("data")
    @Expose
    private ConfigData data;
    @SerializedName("head")
    @Expose
    private Head head;

    public ConfigData getData() {
        return data;
    }

    public Head getHead() {
        return head;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }

    public void setHead(Head head) {
        this.head = head;
    }

}
