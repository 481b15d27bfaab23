/*
 * Gson model of the config response body: an app id, a count and the list of config items.
 */
package com.mi.globallauncher.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CommercialConfigData {

    @Expose
    @SerializedName("app_id")
    private String appId;
    /**
     * Boxed, so a missing count is null rather than 0.
     */
    @Expose
    @SerializedName("count")
    private Integer count;
    /**
     * Read from the JSON key "list". It is null when the key is absent, which the job service
     * checks before iterating.
     */
    @Expose
    @SerializedName("list")
    private List<CommercialConfigItem> items;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<CommercialConfigItem> getItems() {
        return items;
    }

    public void setItems(List<CommercialConfigItem> items) {
        this.items = items;
    }

}
