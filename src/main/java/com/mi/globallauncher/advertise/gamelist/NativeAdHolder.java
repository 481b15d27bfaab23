package com.mi.globallauncher.advertise.gamelist;

import com.xiaomi.miglobaladsdk.nativead.api.c;

public final class NativeAdHolder {
    private String headline;
    private String body;
    private String callToAction;

    private c nativeAd;

    /**
     * The ad must be non-null; its texts are read once here and stored.
     */
    public NativeAdHolder(c ad) {
        this.headline = ad.e();
        this.body = ad.d();
        this.callToAction = ad.g();
        nativeAd = ad;
    }

    /**
     * A null ad is skipped, so calling this more than once does not throw.
     */
    public final void destroy() {
        if (nativeAd != null) {
            nativeAd.b();
        }
    }
}
