/*
 * The calls a native ad offers: start a load, release it, and report its ad tag id.
 */
package com.miui.zeus.columbus.ad.nativead;

public interface INativeAd {
    void loadAd();

    void destroy();

    String getAdTagId();
}
