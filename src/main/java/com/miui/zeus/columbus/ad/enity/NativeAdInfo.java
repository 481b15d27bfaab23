/*
 * Parses one native ad object into fields that are read through getters, with two derived checks.
 * hasExpired compares the clock with an expiry time fixed at parse time, and isDownLoadApp tests
 * targetType. Missing strings become null, missing lists empty and missing numbers 0. The static
 * toList helper is also used by BannerAdInfo.
 */
package com.miui.zeus.columbus.ad.enity;

import com.miui.zeus.columbus.common.DspWeightConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One native ad of the server's "adInfos". targetType 1 opens a landing page, 2 installs the app
 * downloadPackageName. ttl (ms, 0 = none) counts from when the answer was parsed.
 */
public class NativeAdInfo implements IAdInfoEntity {
    /**
     * The only targetType value the class tests; any other value, including the 0 of a missing
     * key, makes isDownLoadApp false.
     */
    public static final int TARGET_TYPE_APP = 2;

    private long id;
    private String title;
    private String body;
    private String brand;
    private String callToAction;
    private String coverImageUrl;
    private String iconUrl;
    private String jumpControl;
    private String passBack;
    private double starRating;
    private List<String> clickMonitorUrls;
    private List<String> viewMonitorUrls;
    private String landingPageUrl;
    private String downloadPackageName;
    private String dspBrand;
    private String dspName;
    private List<DspWeightConfig> dspWeight;
    private String sponsored;
    private int targetType;
    private int weight;
    /**
     * Absolute wall-clock time in ms from which the ad counts as expired; 0 means it never
     * expires.
     */
    private long expireAt;

    /**
     * Expects a non-null json, because the first read happens with no null check, unlike
     * BannerAdInfo.deserialize.
     */
    public static NativeAdInfo deserialize(JSONObject json) {
        NativeAdInfo info = new NativeAdInfo();
        info.id = json.optLong("id");
        info.title = json.optString("title", null);
        info.body = json.optString("body", null);
        info.brand = json.optString("brand", null);
        info.callToAction = json.optString("callToAction", null);
        info.coverImageUrl = json.optString("coverImageUrl", null);
        info.iconUrl = json.optString("iconUrl", null);
        info.jumpControl = json.optString("jumpControl", null);
        info.passBack = json.optString("ex", null);
        // A missing or non-numeric rating reads as 0.
        info.starRating = json.optDouble("starRating", 0);
        info.clickMonitorUrls = toList(json.optJSONArray("clickMonitorUrls"));
        info.viewMonitorUrls = toList(json.optJSONArray("viewMonitorUrls"));
        info.landingPageUrl = json.optString("landingPageUrl", null);
        info.downloadPackageName = json.optString("packageName", null);
        info.dspBrand = json.optString("dspBrand", null);
        info.dspName = json.optString("dspName", null);
        info.sponsored = json.optString("sponsored", null);
        info.targetType = json.optInt("targetType");
        info.weight = json.optInt("weight");
        long ttl = json.optLong("ttl");
        // The ttl is relative to parse time; e.g. ttl 60000 parsed at clock 1,000,000 gives
        // expireAt 1,060,000. A ttl of 0 or less, or no ttl key, gives 0 and so no expiry.
        info.expireAt = ttl > 0 ? System.currentTimeMillis() + ttl : 0;
        info.dspWeight = new ArrayList<>();
        JSONArray weights = json.optJSONArray("dspWeight");
        // The list is always created, so getDspWeight returns an empty list rather than null when
        // the key is missing.
        for (int i = 0; weights != null && i < weights.length(); i++) {
            info.dspWeight.add(new DspWeightConfig(weights.optJSONObject(i)));
        }
        return info;
    }

    /**
     * Builds a new list of each element's string form; a null array gives an empty list, so
     * callers never get null.
     */
    static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdBrand() {
        return brand;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }

    public String getAdIconUrl() {
        return iconUrl;
    }

    public String getAdJumpControl() {
        return jumpControl;
    }

    public String getAdPassBack() {
        return passBack;
    }

    public double getAdStarRating() {
        return starRating;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    /**
     * Returns landingPageUrl under another name.
     */
    public String getCustomActionUrl() {
        return landingPageUrl;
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

    public List<DspWeightConfig> getDspWeight() {
        return dspWeight;
    }

    public String getSponsored() {
        return sponsored;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * With expireAt 1,060,000 this is false at 1,059,999 and true from 1,060,000 on; with expireAt
     * 0 it is always false.
     */
    public boolean hasExpired() {
        return expireAt > 0 && System.currentTimeMillis() >= expireAt;
    }

    public boolean isDownLoadApp() {
        return targetType == TARGET_TYPE_APP;
    }
}
