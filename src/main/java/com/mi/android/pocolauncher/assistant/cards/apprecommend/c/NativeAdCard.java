package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import android.view.View;

/**
 * Card wrapping one native ad. Every accessor tolerates a null ad, which is the state after reset
 * or invalidate.
 */
public final class NativeAdCard extends AdCard<com.xiaomi.miglobaladsdk.nativead.api.c> {
    com.xiaomi.miglobaladsdk.nativead.api.c nativeAd;


    com.xiaomi.miglobaladsdk.nativead.api.c.g clickListener = new com.xiaomi.miglobaladsdk.nativead.api.c.g() {
        @Override
        public void a_(com.xiaomi.miglobaladsdk.nativead.api.c nativeAd) {
        }
    };

    com.xiaomi.miglobaladsdk.nativead.api.c.a_2 impressionListener = new com.xiaomi.miglobaladsdk.nativead.api.c.a_2() {
        @Override
        public void a(com.xiaomi.miglobaladsdk.nativead.api.c nativeAd) {
        }
    };
    @Override
    public void release() {
        super.release();
        if (nativeAd != null) {
            nativeAd.b();
        }
    }

    @Override
    public void bindView(View nativeAdSectionView) {
        // A null view is ignored, so the ad is never bound to nothing.
        if (nativeAdSectionView == null) {
            return;
        }
        if (nativeAd != null) {
            nativeAd.a(nativeAdSectionView);
        }
    }

    @Override
    public String getTitle() {
        if (nativeAd != null) {
            return nativeAd.d();
        }
        return null;
    }

    @Override
    public String getSubtitle() {
        if (nativeAd != null) {
            return nativeAd.g();
        }
        return null;
    }

    @Override
    public void registerListeners() {
        // The listeners are fields, so the same instances are registered on every call.
        if (nativeAd != null) {
            nativeAd.a(clickListener);
            nativeAd.a(impressionListener);
        }
    }

    @Override
    public void reset() {
        super.reset();
        nativeAd = null;
    }

    /**
     * Only drops the ad reference. release() is the path that also calls into the ad itself.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        nativeAd = null;
    }
}
