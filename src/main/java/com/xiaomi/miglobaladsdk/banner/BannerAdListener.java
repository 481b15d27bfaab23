/*
 * Gives banner callers their own listener type carrying the native ad load callbacks.
 */
package com.xiaomi.miglobaladsdk.banner;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

public interface BannerAdListener extends NativeAdLoader.NativeAdLoadListener {

}
