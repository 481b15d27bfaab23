/*
 * Holds a fixed banner size in density-independent units, with BANNER and MEDIUM_RECTANGLE as
 * preset sizes, and converts either side to physical pixels for a Context's display density.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    private int height;
    private int width;

    /**
     * Zero is accepted for either side. The width is checked first, so (-1, -1) reports the width
     * in its message.
     */
    public AdSize(int width, int height) {
        if (width < 0) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        } else if (height >= 0) {
            this.width = width;
            this.height = height;
        } else {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getHeightInPixels(Context context) {
        // Multiplies by the density and adds 0.5 before the int cast truncates, which rounds to
        // the nearest pixel: 50 at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) ((((float) this.height) * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getWidthInPixels(Context context) {
        return (int) ((((float) this.width) * context.getResources().getDisplayMetrics().density) + 0.5);
    }
}
