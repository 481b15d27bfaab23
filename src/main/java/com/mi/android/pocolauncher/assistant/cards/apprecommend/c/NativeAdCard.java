package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Card wrapping one native ad. Every accessor tolerates a null ad, which is the state after reset
 * or invalidate.
 */
public final class NativeAdCard extends AdCard<INativeAd> {
    INativeAd nativeAd;


    INativeAd.AdLoadListener clickListener = new INativeAd.AdLoadListener() {
        @Override
        public void onLoaded(INativeAd nativeAd) {
        }
    };

    INativeAd.AdClickListener impressionListener = new INativeAd.AdClickListener() {
        @Override
        public void onClick(INativeAd nativeAd) {
        }
    };
    @Override
    public void release() {
        super.release();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void bindView(View nativeAdSectionView) {
        // A null view is ignored, so the ad is never bound to nothing.
        if (nativeAdSectionView == null) {
            return;
        }
        if (nativeAd != null) {
            nativeAd.isVisibleIn(nativeAdSectionView);
        }
    }

    @Override
    public String getTitle() {
        if (nativeAd != null) {
            return nativeAd.getTitle();
        }
        return null;
    }

    /**
     * The icon's address: the card hands it to the image loader. The ad SDK keeps the icon under
     * getCoverUrl, as its report (AdJson's "iconImg") reads it.
     */
    @Override
    public String getSubtitle() {
        if (nativeAd != null) {
            return nativeAd.getCoverUrl();
        }
        return null;
    }

    @Override
    public void registerListeners() {
        // The listeners are fields, so the same instances are registered on every call.
        if (nativeAd != null) {
            nativeAd.setLoadListener(clickListener);
            nativeAd.setClickListener(impressionListener);
        }
    }

    @Override
    public void reset() {
        super.reset();
        nativeAd = null;
    }

    /**
     * Destroys the ad and drops the reference, so release() has nothing left to destroy.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
    }
}
