/*
 * Fixed error values handed to BannerAdListener.onAdError, each a numeric code with a readable
 * message. Codes 1000 to 1005 cover network, fill, missing input and image problems, and 2000 to
 * 2003 cover server, internal, user close and analytics failures.
 */
package com.miui.zeus.columbus.ad.bannerad;

public class BannerAdError {
    /**
     * equals is not overridden, so a constant matches only itself by reference; compare
     * getErrorCode to match an error built elsewhere with the same code.
     */
    public static final BannerAdError NETWORK_ERROR = new BannerAdError(1000, "Network Error");
    public static final BannerAdError NO_FILL = new BannerAdError(1001, "No Fill");
    public static final BannerAdError NO_ADSIZE = new BannerAdError(1002, "No Ad Size");
    public static final BannerAdError NO_PLACEID = new BannerAdError(1003, "No Place Id");
    public static final BannerAdError LACK_URL = new BannerAdError(1004, "Lack Of Image Url");
    public static final BannerAdError DOWNLOAD_ERROR = new BannerAdError(1005, "Download Error");
    public static final BannerAdError SERVER_ERROR = new BannerAdError(2000, "Server Error");
    public static final BannerAdError INTERNAL_ERROR = new BannerAdError(2001, "Internal Error");
    public static final BannerAdError USERS_CLOSE = new BannerAdError(2002, "Ads Closed By User");
    public static final BannerAdError ANALYTICS_ERROR = new BannerAdError(2003, "Analytics Error");

    private final int errorCode;
    private final String errorMessage;

    /**
     * Stores both values as given; nothing checks the code against the ranges the constants use.
     */
    public BannerAdError(int errorCode, String errorMessage) {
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
