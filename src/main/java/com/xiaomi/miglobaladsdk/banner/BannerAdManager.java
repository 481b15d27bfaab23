/*
 * Public banner entry point: wraps a BannerAdInternal flagged with the is_banner extra, registers
 * itself as its load listener and relays each callback to an optional BannerAdListener. load
 * passes the collected sizes as an extra and starts a non-preload request only when at least one
 * size was added.
 */
package com.xiaomi.miglobaladsdk.banner;

import android.content.Context;

import com.miui.zeus.logger.ZeusLogger;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdManager implements NativeAdLoader.NativeAdLoadListener {
    private final String tag = "BannerAdManager";
    private BannerAdListener listener;
    private List<AdSize> adSizes;

    public final BannerAdInternal adManager;

    public BannerAdManager(Context context, String positionId) {
        adManager = new BannerAdInternal(context, positionId);
        // Registering itself here means callbacks reach this class even before setListener is
        // called; they are dropped while listener is null.
        adManager.adListener = this;
        adManager.putExtra("is_banner", Boolean.TRUE);
        adSizes = new ArrayList<>();
    }

    public final void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes accumulate; duplicates are kept and nothing here removes them.
     */
    public final void addAdSize(AdSize adSize) {
        adSizes.add(adSize);
    }

    @Override
    public final void onLoadStart() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public final void onAdLoaded(INativeAd nativeAd) {
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    @Override
    public final void onAdError(INativeAd nativeAd, int errorCode) {
        if (listener != null) {
            listener.onAdError(nativeAd, errorCode);
        }
    }

    @Override
    public final void onAdRemoved(INativeAd nativeAd) {
        if (listener != null) {
            listener.onAdRemoved(nativeAd);
        }
    }

    @Override
    public final void onLoadFailed(int errorCode) {
        if (listener != null) {
            listener.onLoadFailed(errorCode);
        }
    }

    /**
     * With no sizes it only logs an error, so no request starts and no callback fires.
     */
    public final void load() {
        if (adSizes != null && adSizes.size() != 0) {
            adManager.putExtra("banner_ad_sizes", adSizes);
            adManager.requestAd(false);
        } else {
            ZeusLogger.error("BannerAdManager", "Please setAdSize or setAdSizeList!");
        }
    }
}
