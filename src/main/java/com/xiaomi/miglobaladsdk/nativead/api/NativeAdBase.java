/*
 * Abstract INativeAd root with no members; AbstractNativeAd extends it.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

public abstract class NativeAdBase implements INativeAd {
}
