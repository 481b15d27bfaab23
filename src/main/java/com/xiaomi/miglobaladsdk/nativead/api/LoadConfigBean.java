/*
 * Immutable load options for one native ad request, filled through a Builder whose fields are read
 * once when build runs.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;

public final class LoadConfigBean {
    public final NativeAdOptions adChoicesPosition;
    public final int adCount;
    public final Activity activity;
    public final boolean autoPlay;
    public final String adUnitId;
    public final int minWidth;
    public final int minHeight;
    public final boolean enabled;
    public final String placementId;
    public final boolean useCache;

    /**
     * Copies each builder field here, so changes made to the builder afterwards do not reach a
     * bean already built.
     */
    LoadConfigBean(Builder builder) {
        this.adChoicesPosition = builder.adChoicesPosition;
        this.autoPlay = builder.autoPlay;
        this.adCount = builder.adCount;
        this.useCache = builder.useCache;
        this.minWidth = builder.minWidth;
        this.minHeight = builder.minHeight;
        this.enabled = builder.enabled;
        this.placementId = builder.placementId;
        this.activity = builder.activity;
        this.adUnitId = builder.adUnitId;
    }

    /**
     * Only adChoicesPosition, adCount and useCache are public; the rest can be set only from this
     * package, and unset fields keep Java defaults, such as adCount 0.
     */
    public static final class Builder {
        boolean autoPlay;
        public NativeAdOptions adChoicesPosition;
        public int adCount;
        String placementId;
        public boolean useCache;
        int minWidth;
        int minHeight;
        /**
         * enabled is the only option that starts as true.
         */
        boolean enabled = true;
        Activity activity;
        String adUnitId;

        public final LoadConfigBean build() {
            return new LoadConfigBean(this);
        }
    }


    /**
     * Corner choices for the ad-choices badge, carried in adChoicesPosition.
     */
    public enum NativeAdOptions {
        ADCHOICES_TOP_LEFT,
        ADCHOICES_TOP_RIGHT,
        ADCHOICES_BOTTOM_RIGHT,
        ADCHOICES_BOTTOM_LEFT
    }
}
