/*
 * Gson model for the response's data object: the app id, a count, and the config items under the
 * list key.
 */
package com.miui.home.gamebooster.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ConfigData {
    @SerializedName("app_id")
    @Expose
    private String appId;
    @SerializedName("count")
    @Expose
    private Integer count;
    /**
     * Stays null when the response has no list key; CloudConfigJobService treats that as an empty
     * list.
     */
    @SerializedName("list")
    @Expose
    private List<ConfigItem> items = null;

    public String getAppId() {
        return appId;
    }

    public Integer getCount() {
        return count;
    }

    public List<ConfigItem> getItems() {
        return items;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setItems(List<ConfigItem> items) {
        this.items = items;
    }
}
