/*
 * Delayed impression check posted to the UI handler when a view is registered. It holds the view
 * weakly and asks NativeAd.tryImpression whether the view now counts as seen.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.view.View;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

import java.lang.ref.WeakReference;

class ImpressionRunnable extends ThrowableCaughtRunnable {
    final NativeAd ad;
    private WeakReference<View> mWeakAdView;

    ImpressionRunnable(NativeAd nativeAd, String tag, String action, View adView) {
        super(tag, action);
        this.ad = nativeAd;
        mWeakAdView = new WeakReference<>(adView);
    }

    @Override
    public void execute() {
        View adView = mWeakAdView.get();
        ad.tryImpression(adView);

        // When no impression was recorded and the view still exists, an AttachListener bound to
        // this ad and view is added to it.
        if (ad.mImpressioned) {
            return;
        }

        if ((adView != null))
            adView.addOnAttachStateChangeListener(new AttachListener(ad, adView));
    }
}
