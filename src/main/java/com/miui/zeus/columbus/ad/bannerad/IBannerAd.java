/*
 * The calls a banner ad offers: start a load, release it, and report its ad tag id.
 */
package com.miui.zeus.columbus.ad.bannerad;

public interface IBannerAd {
    void loadAd();

    void destroy();

    String getAdTagId();
}
