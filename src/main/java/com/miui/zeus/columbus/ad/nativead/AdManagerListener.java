package com.miui.zeus.columbus.ad.nativead;

/**
 * Result of NativeAdManager's loads, delivered on the main thread.
 */
public interface AdManagerListener {
    void onAdsLoaded();

    void onAdError(NativeAdError nativeAdError);
}
