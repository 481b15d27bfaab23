/*
 * Runs the background part of a banner load on the IO executor. It checks the ad switch and
 * network, sends the request built by the view, then passes the ad list to the UI handler as a
 * PostUiThrowableCaughtRunnable or reports an error through postAdErrorOnMainThread. The view is
 * held only weakly, so if it is collected meanwhile the load just ends with a log line.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.common.AdSwitchUtils;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.remote.RemoteClientFactory;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class LoadAdThrowableCaughtRunnable extends ThrowableCaughtRunnable {
    private Context mContext;
    /**
     * Weak so a request in flight cannot keep a discarded banner view alive.
     */
    private WeakReference<BannerAdView> mAdViewRef;
    private boolean mIsDirectAccess;

    LoadAdThrowableCaughtRunnable(Context context, BannerAdView adView, boolean directAccess) {
        super("BannerAdView", "load ad");
        mContext = context.getApplicationContext();
        mAdViewRef = new WeakReference<>(adView);
        mIsDirectAccess = directAccess;
    }

    @Override
    public void execute() {
        // Outside direct-access mode this local keeps the view strongly reachable for the whole
        // request.
        BannerAdView adView = mAdViewRef.get();
        try {
            if (adView == null) {
                Logger2.debug("BannerAdView", "BannerAdView has been destroyed");
                return;
            }
            // Switch and network checks run before any request is built, and each failure posts
            // its own error code.
            if (AdSwitchUtils.isAdSwitchOff(mContext)) {
                adView.postAdErrorOnMainThread(BannerAdError.USERS_CLOSE);
                Logger2.error("BannerAdView", "Ad are shut down by users");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                adView.postAdErrorOnMainThread(BannerAdError.NETWORK_ERROR);
                Logger2.error("BannerAdView", "Network is not accessible !");
                return;
            }
            BannerAdServer bannerAdServer = new BannerAdServer(RemoteClientFactory.create());
            AdRequest adRequest = adView.buildAdRequest();
            // 直接访问时请求期间不持有 View 的强引用
            if (mIsDirectAccess) {
                adView = null;
            }
            // Blocking network call on this IO thread.
            Result2 result2 = bannerAdServer.requestBannerAd(mContext, adRequest);
            Logger2.debug("BannerAdView", "request ad");
            if (mIsDirectAccess) {
                // Re-fetched after the request; it is null if the view was collected while the
                // request ran.
                adView = mAdViewRef.get();
            }
            if (adView == null) {
                Logger2.debug("BannerAdView", "BannerAdView has been destroyed");
            } else if (result2 != null && result2.value != null) {
                // The result value is cast to BannerAdResponse, and ad selection then continues on
                // the UI thread.
                List<BannerAdInfo> ads = ((BannerAdResponse) result2.value).getAdData();
                GlobalHolder.getUIHandler().post(new PostUiThrowableCaughtRunnable(mContext, adView, ads));
            } else {
                // Errors are only posted when a listener is set now; a server error keeps its code
                // and message, and a missing result becomes SERVER_ERROR.
                if (adView.mAdListener != null) {
                    if (result2 != null && result2.error != null) {
                        adView.postAdErrorOnMainThread(new BannerAdError(result2.error.getErrorCode(), result2.error.getErrorMessage()));
                    } else {
                        adView.postAdErrorOnMainThread(BannerAdError.SERVER_ERROR);
                    }
                }
                Logger2.error("BannerAdView", "No ad Response from server !");
            }
        } catch (Exception e) {
            // In direct-access mode adView is null while the request runs, so the view is read
            // again here.
            if (adView == null) {
                adView = mAdViewRef.get();
            }
            if (adView != null) {
                adView.postAdErrorOnMainThread(BannerAdError.INTERNAL_ERROR);
            } else {
                Logger2.debug("BannerAdView", "BannerAdView destroyed");
            }
            Logger2.error("BannerAdView", "connect exception:", e);
        }
    }
}
