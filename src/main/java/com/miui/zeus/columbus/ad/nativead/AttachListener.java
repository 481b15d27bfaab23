package com.miui.zeus.columbus.ad.nativead;

import android.view.View;

/**
 * Tries the impression again each time the ad view is attached to a window, until one counts.
 */
class AttachListener implements View.OnAttachStateChangeListener {
    final NativeAd ad;
    final View adView;

    AttachListener(NativeAd nativeAd, View view) {
        ad = nativeAd;
        adView = view;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        ad.tryImpression(adView);
        if (ad.mImpressioned) {
            adView.removeOnAttachStateChangeListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
