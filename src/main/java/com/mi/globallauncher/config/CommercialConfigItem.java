/*
 * Gson model of one config entry: the cid names which setting it carries, content holds the
 * switch, and rule is mapped too. The job service reads only cid and content.
 */
package com.mi.globallauncher.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CommercialConfigItem {

    /**
     * Compared against fixed ids such as "branch_open"; an unrecognized cid leaves every flag
     * unchanged.
     */
    @Expose
    @SerializedName("cid")
    private String cid;
    @Expose
    @SerializedName("content")
    private CommercialConfigContent content;
    @Expose
    @SerializedName("rule")
    private CommercialConfigItemRule rule;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public CommercialConfigContent getContent() {
        return content;
    }

    public void setContent(CommercialConfigContent content) {
        this.content = content;
    }

    public CommercialConfigItemRule getRule() {
        return rule;
    }

    public void setRule(CommercialConfigItemRule rule) {
        this.rule = rule;
    }

}
