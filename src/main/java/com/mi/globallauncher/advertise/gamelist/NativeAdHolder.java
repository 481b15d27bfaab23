package com.mi.globallauncher.advertise.gamelist;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public final class NativeAdHolder {
    private String headline;
    private String body;
    private String callToAction;

    private INativeAd nativeAd;

    /**
     * The ad must be non-null; its texts are read once here and stored.
     */
    public NativeAdHolder(INativeAd ad) {
        this.headline = ad.getTitle();
        this.body = ad.getDescription();
        this.callToAction = ad.getCallToAction();
        nativeAd = ad;
    }

    /**
     * Records that the held ad was shown (the ad reports its impression through its click listener
     * form).
     */
    public final void recordImpression() {
        if (nativeAd instanceof INativeAd.AdClickListener) {
            ((INativeAd.AdClickListener) nativeAd).onClick(nativeAd);
        }
    }

    /**
     * A null ad is skipped, so calling this more than once does not throw.
     */
    public final void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
