/*
 * Sends the VIEW event for a recorded impression on the async executor, with no click area;
 * exceptions thrown out of doTrack are logged as warnings and do not reach the listener.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.util.Logger2;

class TrackViewRunnable extends ThrowableCaughtRunnable {
    final NativeAd ad;

    TrackViewRunnable(NativeAd nativeAd, String tag, String action) {
        super(tag, action);
        this.ad = nativeAd;
    }

    @Override
    public void execute() {
        try {
            ad.doTrack(ad.event(AdEvent.TYPE_VIEW), null);
        } catch (Exception e) {
            Logger2.warn("NativeAd", "Track VIEW exception", e);
        }
    }
}
