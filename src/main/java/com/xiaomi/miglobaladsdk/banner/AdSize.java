/*
 * Holds a banner width and height and rejects negative values when it is built; BANNER and
 * MEDIUM_RECTANGLE are ready-made 320x50 and 300x250 sizes.
 */
package com.xiaomi.miglobaladsdk.banner;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    private int width;
    private int height;

    /**
     * Width is checked first, so (-1, -1) reports the width; zero is accepted for either side.
     */
    public AdSize(int width, int height) {
        if (width < 0) {
            throw new IllegalArgumentException("Invalid width for BannerAdSize: ".concat(String.valueOf(width)));
        } else if (height < 0) {
            throw new IllegalArgumentException("Invalid height for BannerAdSize: ".concat(String.valueOf(height)));
        } else {
            this.width = width;
            this.height = height;
        }
    }
}
