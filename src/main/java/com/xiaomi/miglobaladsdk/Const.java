/*
 * Fixed string codes for the ad types and an enum naming the four types. SUPPORTED_TYPES lists
 * "1", "3" and "4", leaving out the banner code "2".
 */
package com.xiaomi.miglobaladsdk;

public final class Const {

    public static final String[] SUPPORTED_TYPES = {"1", "3", "4"};
    public static final String[] NATIVE_TYPES = {"1"};
    public static final String[] BANNER_TYPES = {"2"};
    public static final String[] VIDEO_TYPES = {"3"};
    public static final String[] INTERSTITIAL_TYPES = {"4"};

    public enum AdType {
        NATIVE,
        BANNER,
        VIDEO,
        INTERSTITIAL
    }

}
