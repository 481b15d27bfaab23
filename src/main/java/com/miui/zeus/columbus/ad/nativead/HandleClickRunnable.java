/*
 * Background task that performs the ad's jump action for a click and then reports the CLICK event.
 * NativeAd.handleClickAction submits it to the async executor, so the jump and the tracking both
 * run off the UI thread.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.msa.internal.adjump.AdInfoBean;
import com.miui.msa.internal.adjump.AdJumpHandlerUtils;
import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.util.Logger2;

class HandleClickRunnable extends ThrowableCaughtRunnable {
    final NativeAd ad;
    final NativeAdInfo adInfo;
    final ClickAreaInfo clickAreaInfo;

    HandleClickRunnable(NativeAd nativeAd, String tag, String action, NativeAdInfo adInfo, ClickAreaInfo clickAreaInfo) {
        super(tag, action);
        this.ad = nativeAd;
        this.adInfo = adInfo;
        this.clickAreaInfo = clickAreaInfo;
    }

    @Override
    public void execute() {
        try {
            // The landing URL, package, DSP name, id and target type come from the ad info
            // captured at click time, not re-read from the NativeAd.
            AdJumpHandlerUtils.handleJumpAction(this.ad.mContext, new AdInfoBean.Builder()
                    .setLandingPageUrl(this.adInfo.getCustomActionUrl())
                    .setDownloadPackageName(this.adInfo.getDownloadPackageName())
                    .setDspName(this.adInfo.getDspName()).setAdId(this.adInfo.getId())
                    .setTargetType(this.adInfo.getTargetType())
                    .build(), this.adInfo.getAdJumpControl());
            // Tracking runs only after the jump call returns; if the jump throws, the catch below
            // logs it and no CLICK event is sent.
            this.ad.doTrack(this.ad.event(AdEvent.TYPE_CLICK), this.clickAreaInfo);
        } catch (Exception e) {
            Logger2.error("NativeAd", "handleClickAction e : ", e);
        }
    }
}
