/*
 * Click handler placed on each extra view passed to the list form of registerViewForInteraction.
 * It shares a ClickAreaInfo with that view's touch listener, so the click report can carry the
 * touched area.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.view.View;

import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.util.Logger2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class AreaClickListener implements View.OnClickListener {
    final NativeAd ad;
    final ClickAreaInfo clickAreaInfo;

    AreaClickListener(NativeAd nativeAd, ClickAreaInfo areaInfo) {
        ad = nativeAd;
        clickAreaInfo = areaInfo;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A click before the ad loads, or after destroy clears the listener, triggers no ad
        // action; the analytics call below runs either way.
        if ((ad.mAdListener != null) && (ad.isAdLoaded())) {
            ad.mAdListener.onAdClicked(ad);
            ad.handleClickAction(ad.mNativeAdInfo, clickAreaInfo);
            Logger2.info("NativeAd", "AD on click");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
