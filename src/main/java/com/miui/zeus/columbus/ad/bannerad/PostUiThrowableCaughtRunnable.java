/*
 * Picks and starts the ad on the UI thread once a response arrives: it stores on the view the
 * first ad that passes the template, size and type checks. It then resets the impression flag and
 * hands rendering either to the work executor for the image banner or to the web-view path
 * directly. An empty list or no match is reported as NO_FILL.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;

import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.util.AsyncExecutors;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

class PostUiThrowableCaughtRunnable extends ThrowableCaughtRunnable {
    private Context mContext;
    private WeakReference<BannerAdView> mAdViewRef;
    private List<BannerAdInfo> mAds;

    PostUiThrowableCaughtRunnable(Context context, BannerAdView adView, List<BannerAdInfo> ads) {
        super("BannerAdView", "load banner ad");
        mContext = context.getApplicationContext();
        mAdViewRef = new WeakReference<>(adView);
        mAds = ads;
    }

    @Override
    public void execute() {
        // If the view was collected after this was posted, nothing is reported.
        final BannerAdView adView = mAdViewRef.get();
        if (adView == null) {
            Logger2.debug("BannerAdView", "BannerAdView has been destroyed");
            return;
        }
        // The listener is read once; with no listener, a non-empty ad list is dropped without
        // selection or rendering.
        BannerAdListener adListener = adView.mAdListener;
        if (CollectionUtils2.isEmpty(mAds)) {
            if (adListener != null) {
                adListener.onAdError(BannerAdError.NO_FILL);
            }
            Logger2.error("BannerAdView", "no banner ad !");
            return;
        } else if (!CollectionUtils2.isEmpty(mAds) && adListener != null) {
            // The first ad passing all three checks wins; for example, with web views disallowed,
            // an ad whose landing page begins with "<" fails isRequestType and the loop moves on.
            for (BannerAdInfo bannerAdInfo : mAds) {
                if (adView.isBannerAd(bannerAdInfo) &&
                        adView.isRequestSize(bannerAdInfo) &&
                        adView.isRequestType(bannerAdInfo)
                        ) {
                    adView.mBannerAdInfo = bannerAdInfo;
                    break;
                }
            }
            if (adView.mBannerAdInfo == null || adView.mBannerAdInfo.getLandingPageUrl() == null) {
                adListener.onAdError(BannerAdError.NO_FILL);
                Logger2.error("BannerAdView", "banner Ad not fill !");
                return;
            }
            // Cleared before rendering so the new ad can report its impression.
            adView.setIsImpressioned(false);
            // The image banner does blocking downloads, so it goes to the work executor; the web
            // banner stays on the UI thread because it builds views directly.
            if (!adView.mIsWebSupported) {
                AsyncExecutors.workExecutor.execute(new ThrowableCaughtRunnable("BannerAdView", "create none webview banner") {
                    @Override
                    public void execute() {
                        adView.createNoneWebBanner();
                    }
                });
            } else if (adView.mIsWebSupported) {
                adView.createWebBanner();
            }
        }
    }
}
