package com.xiaomi.miglobaladsdk.nativead.api;

import java.util.List;
import java.util.Map;

public abstract class AbstractNativeAd extends NativeAdBase {
    protected AdClickListener clickListener;
    private AdCloseListener closeListener;
    private AdShowListener showListener;
    private AdImpressionListener impressionListener;
    protected String title;
    protected String description;
    protected String iconUrl;
    protected String coverUrl;
    protected String callToAction;
    protected String body;
    protected boolean requested = false;
    protected boolean ready = false;
    protected boolean rendered = false;
    protected NativeAd2.AdLoadListener loadListener;
    protected String advertiser;
    protected double rating;
    protected List<String> imageUrls;
    private long createdAt = System.currentTimeMillis();
    protected long ttlMillis;
    protected int priority;
    protected Map<String, String> extras;

    @Override
    public void setLoadListener(AdLoadListener adLoadListener) {
        this.loadListener = adLoadListener;
    }

    public void setShowListener(AdShowListener adShowListener) {
        this.showListener = adShowListener;
    }

    public void setCloseListener(AdCloseListener adCloseListener) {
        this.closeListener = adCloseListener;
    }

    public void setImpressionListener(AdImpressionListener adImpressionListener) {
        this.impressionListener = adImpressionListener;
    }

    public void setStateListener(AdStateListener adStateListener) {

    }

    @Override
    public void setClickListener(AdClickListener adClickListener) {
        this.clickListener = adClickListener;
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() - this.createdAt >= this.ttlMillis;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public final String getCoverUrl() {
        return this.coverUrl;
    }

    @Override
    public final String getCallToAction() {
        return this.callToAction;
    }

    @Override
    public final String getBody() {
        return this.body;
    }

    @Override
    public final boolean isReady() {
        return this.ready;
    }

    @Override
    public final String getAdvertiser() {
        return this.advertiser;
    }

    @Override
    public final double getRating() {
        return this.rating;
    }

    public final void clearExtras() {
        this.extras = null;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    protected Map<String, Integer> intExtras;

    @Override
    public final Map<String, Integer> getIntExtras() {
        return this.intExtras;
    }
}
