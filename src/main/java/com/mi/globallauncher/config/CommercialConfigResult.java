/*
 * Top-level Gson model of the config response, pairing the head and data objects; the job service
 * reads only data.
 */
package com.mi.globallauncher.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CommercialConfigResult {
    /**
     * Null when the response lacks "data", which handleConfigResult treats as nothing to apply
     * while still reporting success.
     */
    @Expose
    @SerializedName("data")
    private CommercialConfigData data;
    @Expose
    @SerializedName("head")
    private CommercialHead head;

    public CommercialConfigData getData() {
        return data;
    }

    public void setData(CommercialConfigData data) {
        this.data = data;
    }

    public CommercialHead getHead() {
        return head;
    }

    public void setHead(CommercialHead head) {
        this.head = head;
    }
}
