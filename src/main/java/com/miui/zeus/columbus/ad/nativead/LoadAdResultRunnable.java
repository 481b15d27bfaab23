/*
 * Runs on the UI handler with the ad list fetched by LoadAdRunnable, and either reports NO_FILL or
 * stores the first ad on the NativeAd and calls onAdLoaded.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.Logger2;

import java.util.List;

class LoadAdResultRunnable  extends ThrowableCaughtRunnable {
    final List ads;
    final Result2 adResponse;
    final LoadAdRunnable loadTask;

    LoadAdResultRunnable(LoadAdRunnable loadAdRunnable, String tag, String action, List list, Result2 result) {
        super(tag, action);
        this.loadTask = loadAdRunnable;
        this.ads = list;
        this.adResponse = result;
    }

    @Override
    public void execute() {
        // An empty list counts as no fill; NO_FILL goes to the listener directly because this
        // already runs on the UI thread.
        if (CollectionUtils2.isEmpty(this.ads)) {
            if (loadTask.ad.mAdListener != null) {
                loadTask.ad.mAdListener.onAdError(NativeAdError.NO_FILL);
            }
            Logger2.error("NativeAd", "Ad not fill !");
            return;
        }
        // The ad is marked loaded only when a listener is set; with no listener the NativeAd stays
        // unloaded and its getters keep returning defaults.
        if ((!CollectionUtils2.isEmpty(this.ads)) && (loadTask.ad.mAdListener != null)) {
            loadTask.ad.mAdLoaded = true;
            // Only the first entry is kept, matching the single-ad request count.
            loadTask.ad.mNativeAdInfo = ((NativeAdResponse) this.adResponse.value).getAdData().get(0);
            loadTask.ad.mAdListener.onAdLoaded(loadTask.ad);
        }
    }
}
