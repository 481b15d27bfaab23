package com.miui.zeus.columbus.ad.nativead;

/**
 * Events of one NativeAd, delivered on the main thread.
 */
public interface AdListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdError(NativeAdError nativeAdError);

    void onAdClicked(NativeAd nativeAd);

    void onLoggingImpression(NativeAd nativeAd);
}
