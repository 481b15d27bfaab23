/*
 * Copies one GlobalFolderRecommendAdInfo into plain fields, turning its id and tag id into strings
 * and keeping the source object as rawInfo. RecommendManager later matches shown items to these
 * entries by package name and id, and reads the timing fields.
 */
package com.miui.home.launcher.commercial.recommend;

import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;

public final class RecommendAdInfo {
    public Object rawInfo;
    public String packageName;
    public String title;
    public String iconUri;
    long cacheTime;
    long endTimeInMills;
    String id;
    @SuppressWarnings("unused")
    private String tagId;

    public RecommendAdInfo(GlobalFolderRecommendAdInfo info) {
        this.packageName = info.getPackageName();
        this.title = info.getTitle();
        this.iconUri = info.getIconUri();
        this.cacheTime = info.getCacheTime();
        this.endTimeInMills = info.getEndTimeInMills();
        this.id = info.getId() + "";
        this.tagId = info.getTagId() + "";
        this.rawInfo = info;
    }
}
