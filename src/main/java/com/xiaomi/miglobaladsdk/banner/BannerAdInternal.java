/*
 * Keeps, within one request round, the ad from the best-ranked config that has succeeded so far as
 * currentAd. requestAd clears the ranking, and each onLoadSuccess compares the type's config index
 * against cachedIndex. destroy releases both the ads that became current and the ads of types that
 * lost the comparison.
 */
package com.xiaomi.miglobaladsdk.banner;

import android.content.Context;

import com.miui.zeus.logger.ZeusLogger;
import com.xiaomi.miglobaladsdk.nativeloader.NativeAdProvider;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManager2;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdInternal extends NativeAdManager2 {
    /**
     * Types whose load succeeded without beating cachedIndex; destroy looks up their ads through
     * the registry and destroys them.
     */
    private List<String> pendingTypes = new ArrayList<>();
    /**
     * Every ad that ever became current, including ones later replaced, so destroy can release all
     * of them.
     */
    private List<INativeAd> loadedAds = new ArrayList<>();

    public INativeAd currentAd;
    /**
     * Config index of currentAd; Integer.MAX_VALUE means nothing is held yet, so any index wins.
     */
    public int cachedIndex = Integer.MAX_VALUE;
    private String positionId;

    public BannerAdInternal(Context context, String positionId) {
        super(context, positionId);
        this.positionId = positionId;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (loaderRegistry == null) {
            return;
        }
        for (String adTypeName : pendingTypes) {
            NativeAdProvider providerByType = loaderRegistry.findLoader(adTypeName);
            if (providerByType != null) {
                INativeAd nativeAd = providerByType.getAd();
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        }
        for (INativeAd loadedAd : loadedAds) {
            if (loadedAd != null) {
                loadedAd.destroy();
            }
        }
    }

    @Override
    public final void onLoadSuccess(String adTypeName, boolean preload) {
        // Example after requestAd: a success at index 2 becomes current (cachedIndex 2), then
        // index 0 replaces it, then index 1 goes to pendingTypes.
        int findConfigIndex = findConfigIndex(adTypeName);
        ZeusLogger.debug("BannerAdManagerInternal", "adTypeName: " + adTypeName + " index: " + findConfigIndex + " mCachedIndex: " + cachedIndex);
        // Only an ad from a config ranked before the cached one replaces the current ad
        if (findConfigIndex < cachedIndex) {
            NativeAdProvider providerByType = loaderRegistry.findLoader(adTypeName);
            if (providerByType != null) {
                INativeAd nativeAd = providerByType.getAd();
                if (nativeAd != null) {
                    currentAd = nativeAd;
                    loadedAds.add(nativeAd);
                    cachedIndex = findConfigIndex;
                }
            }
        } else {
            pendingTypes.add(adTypeName);
        }
        // Runs after the bookkeeping, so currentAd and cachedIndex are already updated when the
        // base handling starts.
        super.onLoadSuccess(adTypeName, preload);
    }

    @Override
    public final void requestAd(boolean preload) {
        // Reset before the base request so a new round is ranked afresh rather than against the
        // previous round's winner.
        cachedIndex = Integer.MAX_VALUE;
        super.requestAd(preload);
    }
}
