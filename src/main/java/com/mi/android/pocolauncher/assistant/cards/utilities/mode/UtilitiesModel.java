/*
 * Plain holder for one utility entry: a description, title, launch URL, icon URL and numeric id.
 * Its getters use different names from the fields, for example getAppLaunchUrl returns url_action.
 * @Keep stops code shrinking from removing or renaming the class and its members. id has a getter
 * but no setter.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.mode;

import android.support.annotation.Keep;

@Keep
public class UtilitiesModel {
    private String desc;
    private int id;
    private String title;
    private String url_action;
    private String url_icon;

    public String getAppDesc() {
        return desc;
    }

    public String getAppLaunchUrl() {
        return url_action;
    }

    public String getAppName() {
        return title;
    }

    public String getIconUrl() {
        return url_icon;
    }

    public int getId() {
        return id;
    }

    public void setAppDesc(String desc) {
        this.desc = desc;
    }

    public void setAppLaunchUrl(String appLaunchUrl) {
        this.url_action = appLaunchUrl;
    }

    public void setAppName(String title) {
        this.title = title;
    }

    public void setIconUrl(String url_icon) {
        this.url_icon = url_icon;
    }
}
