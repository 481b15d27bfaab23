package com.xiaomi.miglobaladsdk.nativeloader;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

/**
 * Supplies INativeAd ads singly, in counted batches, or appended to a list.
 */
public interface NativeAdProvider {
    int getAdCount();

    INativeAd getAd();

    List<INativeAd> getAds(int count);

    List<INativeAd> loadMoreAds(int count, List<INativeAd> list);
}
