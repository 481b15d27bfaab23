/*
 * Parses one banner object into fields that are read through getters. deserialize sets every field
 * except hiJackUrl, which only setHiJackUrl changes. Missing string keys become null, missing url
 * arrays become empty lists, and missing numbers become 0.
 */
package com.miui.zeus.columbus.ad.enity;

import org.json.JSONObject;

import java.util.List;

/**
 * One banner of the server's "adInfos": an image (coverImageUrl, with the DSP badge image
 * dspBrand) or, for web banners, MRAID markup in landingPageUrl. width and height are in dp.
 */
public class BannerAdInfo implements IAdInfoEntity {
    private long id;
    private String template;
    private String coverImageUrl;
    private String jumpControl;
    private String passBack;
    private String hiJackUrl;
    private List<String> clickMonitorUrls;
    private List<String> viewMonitorUrls;
    private String downloadPackageName;
    private String dspBrand;
    private String dspName;
    /**
     * Boxed, but deserialize always stores a number, 0 when the key is missing. getWidth and
     * getHeight return null only on an instance made with the default constructor.
     */
    private Integer width;
    private Integer height;
    private String landingPageUrl;
    private int targetType;

    /**
     * Null when json is null.
     */
    public static BannerAdInfo deserialize(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerAdInfo info = new BannerAdInfo();
        info.id = json.optLong("id");
        // The null fallback makes a missing key read as null, not as an empty string.
        info.template = json.optString("template", null);
        info.coverImageUrl = json.optString("coverImageUrl", null);
        info.jumpControl = json.optString("jumpControl", null);
        // The server sends the pass-back value under the key "ex".
        info.passBack = json.optString("ex", null);
        // Reuses NativeAdInfo.toList: a missing array gives an empty list, and each element is
        // kept as its string form.
        info.clickMonitorUrls = NativeAdInfo.toList(json.optJSONArray("clickMonitorUrls"));
        info.viewMonitorUrls = NativeAdInfo.toList(json.optJSONArray("viewMonitorUrls"));
        info.downloadPackageName = json.optString("packageName", null);
        info.dspBrand = json.optString("dspBrand", null);
        info.dspName = json.optString("dspName", null);
        // optInt gives 0 for a missing or non-numeric value, so a banner without a size reads as 0
        // by 0.
        info.width = json.optInt("width");
        info.height = json.optInt("height");
        info.landingPageUrl = json.optString("landingPageUrl", null);
        // A missing targetType reads as 0.
        info.targetType = json.optInt("targetType");
        return info;
    }

    public long getId() {
        return id;
    }

    public String getTemplate() {
        return template;
    }

    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }

    public String getAdJumpControl() {
        return jumpControl;
    }

    public String getAdPassBack() {
        return passBack;
    }

    public String getHiJackUrl() {
        return hiJackUrl;
    }

    public void setHiJackUrl(String hiJackUrl) {
        this.hiJackUrl = hiJackUrl;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public String getDspBrand() {
        return dspBrand;
    }

    public String getDspName() {
        return dspName;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public int getTargetType() {
        return targetType;
    }
}
