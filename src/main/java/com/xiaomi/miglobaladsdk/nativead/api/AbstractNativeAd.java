/*
 * Holds one native ad's state as plain fields: display text and URLs, readiness flags, listeners
 * and extras. Listener setters store references, and final getters return fields exactly as
 * subclasses fill them. isExpired compares the ad's age since construction with ttlMillis.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import java.util.List;
import java.util.Map;

/**
 * Base of the ads that adapters load. The display fields are public so that the mediation's
 * NativeAd2 can copy them from the ad it wraps.
 */
public abstract class AbstractNativeAd extends NativeAdBase {
    protected AdClickListener clickListener;
    private AdCloseListener closeListener;
    private AdShowListener showListener;
    private AdImpressionListener impressionListener;
    public String title;
    public String description;
    public String iconUrl;
    public String coverUrl;
    public String callToAction;
    public String body;
    public boolean requested = false;
    public boolean ready = false;
    protected boolean rendered = false;
    protected INativeAd.AdLoadListener loadListener;
    public String advertiser;
    public double rating;
    public List<String> tags;
    protected List<String> imageUrls;
    /**
     * Set once when the object is built; isExpired measures the ad's age from here in
     * milliseconds.
     */
    private long createdAt = System.currentTimeMillis();
    /**
     * Lifetime in milliseconds; left at its default of 0, isExpired is true from construction on.
     */
    public long ttlMillis;
    public int priority;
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
        // Uses >=, so an ad created at time t with ttlMillis 60000 counts as expired from t+60000
        // on.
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
        // Drops the whole string extras map; intExtras is a separate field and is left untouched.
        this.extras = null;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    /**
     * Integer-valued extras, public unlike the protected string map; getIntExtras returns this
     * reference itself, which may be null.
     */
    public Map<String, Integer> intExtras;

    @Override
    public final Map<String, Integer> getIntExtras() {
        return this.intExtras;
    }
}
