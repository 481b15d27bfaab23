/*
 * Fixed error values for AdListener and AdManagerListener.onAdError. The codes match
 * BannerAdError's for the same cases, without the banner-only codes 1002 to 1005.
 */
package com.miui.zeus.columbus.ad.nativead;

public class NativeAdError {
    public static final NativeAdError NETWORK_ERROR = new NativeAdError(1000, "Network Error");
    public static final NativeAdError NO_FILL = new NativeAdError(1001, "No Fill");
    public static final NativeAdError SERVER_ERROR = new NativeAdError(2000, "Server Error");
    public static final NativeAdError INTERNAL_ERROR = new NativeAdError(2001, "Internal Error");
    public static final NativeAdError USERS_CLOSE = new NativeAdError(2002, "Ads Closed By User");
    public static final NativeAdError ANALYTICS_ERROR = new NativeAdError(2003, "Analytics Error");

    private final int errorCode;
    private final String errorMessage;

    /**
     * equals is not overridden, so an error built here with a constant's code is a different
     * object from that constant; compare getErrorCode instead.
     */
    public NativeAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
