/*
 * Delivers a NativeAdError to the listener on the UI handler; the listener is read when the task
 * runs, so the error is dropped if destroy runs first.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

class PostErrorRunnable extends ThrowableCaughtRunnable {
    final NativeAd ad;
    final NativeAdError error;

    PostErrorRunnable(NativeAd nativeAd, String tag, String action, NativeAdError nativeAdError) {
        super(tag, action);
        this.ad = nativeAd;
        this.error = nativeAdError;
    }

    @Override
    public void execute() {
        if (this.ad.mAdListener != null) {
            this.ad.mAdListener.onAdError(this.error);
        }
    }
}
