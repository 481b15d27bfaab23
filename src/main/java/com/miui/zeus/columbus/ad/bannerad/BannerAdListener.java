package com.miui.zeus.columbus.ad.bannerad;

/**
 * Events of one BannerAdView, delivered on the main thread. Sizes are in dp.
 */
public interface BannerAdListener {
    void onAdLoaded(int width, int height);

    void onAdError(BannerAdError error);

    void onAdClicked();

    void onAdClosed();

    void onLoggingImpression();
}
