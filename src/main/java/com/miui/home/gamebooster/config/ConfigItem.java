/*
 * One config entry from the response: cid names the setting, content carries its switch and time,
 * and rule is parsed alongside.
 */
package com.miui.home.gamebooster.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ConfigItem {

    /**
     * CloudConfigJobService compares this to game_page_switch and search_page_recommend_switch to
     * decide how content is applied.
     */
    @SerializedName("cid")
    @Expose
    private String cid;
    @SerializedName("content")
    @Expose
    private ConfigItemContent content;
    @SerializedName("rule")
    @Expose
    private ConfigItemRule rule;

    public String getCid() {
        return cid;
    }

    public ConfigItemContent getContent() {
        return content;
    }

    public ConfigItemRule getRule() {
        return rule;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(ConfigItemContent content) {
        this.content = content;
    }

    public void setRule(ConfigItemRule rule) {
        this.rule = rule;
    }
}
