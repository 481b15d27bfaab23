package com.xiaomi.miglobaladsdk.nativeloader;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAd2;

import java.util.List;

/**
 * Supplies NativeAd2 ads singly, in counted batches, or appended to a list.
 */
public interface NativeAdProvider {
    int getAdCount();

    NativeAd2 getAd();

    List<NativeAd2> getAds(int i);

    List<NativeAd2> loadMoreAds(int i, List<NativeAd2> list);
}
