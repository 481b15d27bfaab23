/*
 * Background request for one native ad. It checks the user ad switch and the network, sends the
 * request from NativeAd.buildAdRequest through a NativeAdServer, and routes each failure to the
 * listener via postAdErrorOnMainThread. A response with a value goes to LoadAdResultRunnable on
 * the UI handler, which decides between fill and no fill.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.AdSwitchUtils;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteClientFactory;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.NetworkUtils;

import java.util.List;

class LoadAdRunnable extends ThrowableCaughtRunnable {
    final NativeAd ad;

    LoadAdRunnable(NativeAd nativeAd, String tag, String action) {
        super(tag, action);
        this.ad = nativeAd;
    }

    @Override
    public void execute() {
        try {
            // These checks come first, so no request is made when ads are switched off or the
            // network is down.
            if (AdSwitchUtils.isAdSwitchOff(ad.mContext)) {
                ad.postAdErrorOnMainThread(NativeAdError.USERS_CLOSE);
                Logger2.error("NativeAd", "Ad are shut down by users");
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(ad.mContext)) {
                ad.postAdErrorOnMainThread(NativeAdError.NETWORK_ERROR);
                Logger2.error("NativeAd", "Network is not accessible !");
                return;
            }

            NativeAdServer nativeAdServer = new NativeAdServer(RemoteClientFactory.create());
            Result2 adResponse = nativeAdServer.requestNativeAd(ad.mContext, ad.buildAdRequest());
            Logger2.info("NativeAd", "request ad");
            // A server error with its own code and message is forwarded as-is; a missing response
            // or missing error becomes SERVER_ERROR. These errors are posted only if a listener is
            // set, unlike the checks above.
            if ((adResponse == null) || (adResponse.value == null)) {
                if (ad.mAdListener != null) {
                    if ((adResponse != null) && (adResponse.error != null)) {
                        ad.postAdErrorOnMainThread(new NativeAdError(adResponse.error.getErrorCode(), adResponse.error.getErrorMessage()));
                    } else {
                        ad.postAdErrorOnMainThread(NativeAdError.SERVER_ERROR);
                    }
                }
                Logger2.error("NativeAd", "No ad Response from server !");
                return;
            }

            List<NativeAdInfo> adDataInfo = ((NativeAdResponse) adResponse.value).getAdData();
            // NativeAd fields are written on the UI thread, not here, so the listener sees them on
            // the same thread that delivers onAdLoaded.
            GlobalHolder.getUIHandler().post(new LoadAdResultRunnable(this, "NativeAd", "load ad", adDataInfo, adResponse));
        } catch (Exception e) {
            // Any exception during the checks or the request reaches the listener as
            // INTERNAL_ERROR.
            ad.postAdErrorOnMainThread(NativeAdError.INTERNAL_ERROR);
            Logger2.error("NativeAd", "connect exception:", e);
        }
    }
}
