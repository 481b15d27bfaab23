/*
 * Converts packed ARGB colors to CIE XYZ and Lab and back, composites translucent colors, and
 * measures contrast from relative luminance. colorToLab and getLuminance both start from
 * colorToXyz, while labToColor runs the same chain in reverse and clamps each channel into 0–255.
 * labToColor and getLuminance reuse one scratch array per thread instead of allocating.
 * calculateMinAlphaForContrast builds on calculateContrast, which composites a translucent
 * foreground onto the required opaque background before it compares luminances.
 */
package com.miui.home.launcher.graphics;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Holds one three-slot scratch array per thread, created lazily by getTempXyz, so calls on
     * different threads never write into the same buffer.
     */
    private static final ThreadLocal<double[]> sTempXyz = new ThreadLocal<>();

    /**
     * Lab companion function: cube root above the 0.008856 threshold and a linear segment below
     * it. Example: t = 0.001 takes the linear branch, giving (0.9033 + 16) / 116 ≈ 0.1457.
     */
    private static double labF(double t) {
        if (t > 0.008856d) {
            return Math.pow(t, 0.3333333333333333d);
        }
        return ((903.3d * t) + 16.0d) / 116.0d;
    }

    /**
     * Decodes each 8-bit channel with the sRGB transfer curve, then applies the sRGB-to-XYZ matrix
     * and scales the result to 0–100. Example: white (255,255,255) gives linear 1.0 on every
     * channel, so Y = (0.2126 + 0.7152 + 0.0722) × 100 = 100.
     */
    private static void colorToXyz(int r, int g, int b, double[] outXyz) {
        double rf;
        double gf;
        double bf;
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        double r2 = ((double) r) / 255.0d;
        // Values below 0.04045 use the linear segment and the rest use the 2.4 power curve; r2 is
        // reused for the green and blue channels.
        if (r2 < 0.04045d) {
            rf = r2 / 12.92d;
        } else {
            rf = Math.pow((r2 + 0.055d) / 1.055d, 2.4d);
        }
        r2 = ((double) g) / 255.0d;
        if (r2 < 0.04045d) {
            gf = r2 / 12.92d;
        } else {
            gf = Math.pow((r2 + 0.055d) / 1.055d, 2.4d);
        }
        r2 = ((double) b) / 255.0d;
        if (r2 < 0.04045d) {
            bf = r2 / 12.92d;
        } else {
            bf = Math.pow((r2 + 0.055d) / 1.055d, 2.4d);
        }
        outXyz[0] = (((0.4124d * rf) + (0.3576d * gf)) + (0.1805d * bf)) * 100.0d;
        outXyz[1] = (((0.2126d * rf) + (0.7152d * gf)) + (0.0722d * bf)) * 100.0d;
        outXyz[2] = (((0.0193d * rf) + (0.1192d * gf)) + (0.9505d * bf)) * 100.0d;
    }

    /**
     * outLab first receives XYZ as scratch, so it must hold exactly three values, since colorToXyz
     * throws otherwise. X and Z are divided by the D65 white point, so white gives fx = fy = fz =
     * 1, which yields L = 100, a = 0 and b = 0.
     */
    public static void colorToLab(int color, double[] outLab) {
        colorToXyz(Color.red(color), Color.green(color), Color.blue(color), outLab);
        double x = outLab[0];
        double y = outLab[1];
        double z = outLab[2];
        double fx = labF(x / 95.047d);
        double fy = labF(y / 100.0d);
        double fz = labF(z / 108.883d);
        double l = Math.max(0.0d, (116.0d * fy) - 16.0d);
        double a = 500.0d * (fx - fy);
        double b = 200.0d * (fy - fz);
        outLab[0] = l;
        outLab[1] = a;
        outLab[2] = b;
    }

    /**
     * Inverts colorToLab in three steps: Lab to XYZ through the inverse companion, XYZ to linear
     * sRGB through the inverse matrix, then sRGB encoding. Colors outside the gamut are clamped
     * per channel, not rejected. Example: (100, 0, 0) gives fy = 1 and XYZ at the white point, so
     * r = (308.01 − 153.72 − 54.29) / 100 ≈ 1.0, which becomes 255 on each channel.
     */
    public static int labToColor(double l, double a, double b) {
        double rf;
        double gf;
        double bf;
        double[] result = getTempXyz();
        double fy = (l + 16.0d) / 116.0d;
        double fx = (a / 500.0d) + fy;
        double fz = fy - (b / 200.0d);
        double fxCube = Math.pow(fx, 3.0d);
        if (fxCube > 0.008856d) {
            rf = fxCube;
        } else {
            rf = ((fx * 116.0d) - 16.0d) / 903.3d;
        }
        // 7.9996… equals 0.008856 × 903.3, the L where the two companion branches meet, so Y is
        // chosen from L directly rather than from fy cubed.
        if (l > 7.9996247999999985d) {
            gf = Math.pow(fy, 3.0d);
        } else {
            gf = l / 903.3d;
        }
        double fzCube = Math.pow(fz, 3.0d);
        if (fzCube > 0.008856d) {
            bf = fzCube;
        } else {
            bf = ((fz * 116.0d) - 16.0d) / 903.3d;
        }
        result[0] = 95.047d * rf;
        result[1] = gf * 100.0d;
        result[2] = bf * 108.883d;
        double r = (((3.2406d * result[0]) + (-1.5372d * result[1])) + (-0.4986d * result[2])) / 100.0d;
        double g = (((-0.9689d * result[0]) + (1.8758d * result[1])) + (0.0415d * result[2])) / 100.0d;
        double b2 = (((0.0557d * result[0]) + (-0.204d * result[1])) + (1.057d * result[2])) / 100.0d;
        // sRGB encoding: linear below 0.0031308, otherwise a 1/2.4 power. Negative linear values
        // take the linear branch, stay negative and are clamped to 0 below.
        if (r > 0.0031308d) {
            r = (Math.pow(r, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            r *= 12.92d;
        }
        if (g > 0.0031308d) {
            g = (Math.pow(g, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            g *= 12.92d;
        }
        if (b2 > 0.0031308d) {
            b2 = (Math.pow(b2, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            b2 *= 12.92d;
        }
        // Color.rgb makes the result fully opaque; rounding happens before clamping.
        return Color.rgb(clampChannel((int) Math.round(255.0d * r)), clampChannel((int) Math.round(255.0d * g)), clampChannel((int) Math.round(255.0d * b2)));
    }

    private static int clampChannel(int channel) {
        if (channel < 0) {
            return 0;
        }
        if (channel > 255) {
            channel = 255;
        }
        return channel;
    }

    /**
     * Lazily creates this thread's scratch array on first use and returns the same array on every
     * later call.
     */
    private static double[] getTempXyz() {
        double[] result = sTempXyz.get();
        if (result == null) {
            result = new double[3];
            sTempXyz.set(result);
        }
        return result;
    }

    /**
     * Replaces the top byte and keeps the RGB bits. Example: setAlpha(0xFF336699, 0x80) gives
     * 0x80336699; an alpha outside 0–255 throws.
     */
    public static int setAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (alpha << 24) | (16777215 & color);
    }

    /**
     * Returns the lowest alpha (0–255) at which the foreground over an opaque background still
     * reaches minContrastRatio, or −1 when even the fully opaque foreground falls short.
     */
    public static int calculateMinAlphaForContrast(int foreground, int background, float minContrastRatio) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #" + Integer.toHexString(background));
        }
        foreground = setAlpha(foreground, 255);
        if (calculateContrast(foreground, background) < ((double) minContrastRatio)) {
            // The parameter is reused as the return value, and −1 marks an unreachable ratio.
            foreground = -1;
        } else {
            // Binary search for the lowest alpha that still reaches the ratio
            int maxAlpha = 255;
            int minAlpha = 0;
            int numIterations = 0;
            // The search keeps maxAlpha as an alpha that meets the ratio and minAlpha as one that
            // does not. The gap shrinks from 255 to at most 1 in eight halvings, so the cap of ten
            // rounds never cuts the search short.
            while (numIterations <= 10 && maxAlpha - minAlpha > 1) {
                int testAlpha = (minAlpha + maxAlpha) / 2;
                if (calculateContrast(setAlpha(foreground, testAlpha), background) < ((double) minContrastRatio)) {
                    minAlpha = testAlpha;
                } else {
                    maxAlpha = testAlpha;
                }
                numIterations++;
            }
            // maxAlpha is the smallest alpha tested that met the ratio.
            foreground = maxAlpha;
        }
        return foreground;
    }

    /**
     * Ratio of the lighter to the darker luminance, each plus 0.05, so it runs from 1 to 21.
     * Example: black on white gives 1.05 / 0.05 = 21.
     */
    public static double calculateContrast(int foreground, int background) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #" + Integer.toHexString(background));
        }
        // The translucent foreground is composited first, so its luminance reflects what actually
        // shows over the background.
        if (Color.alpha(foreground) < 255) {
            foreground = compositeColors(foreground, background);
        }
        double luminance1 = getLuminance(foreground) + 0.05d;
        double luminance2 = getLuminance(background) + 0.05d;
        return Math.max(luminance1, luminance2) / Math.min(luminance1, luminance2);
    }

    /**
     * Source-over compositing in integer math. Result alpha is a = 255 − (255 − bgA)(255 − fgA) /
     * 255, so any foreground over an opaque background gives a = 255.
     */
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        int a = 255 - (((255 - bgAlpha) * (255 - fgAlpha)) / 255);
        return Color.argb(a, compositeComponent(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, a), compositeComponent(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, a), compositeComponent(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, a));
    }

    /**
     * Relative luminance is Y scaled down to 0–1.
     */
    private static double getLuminance(int color) {
        double[] result = getTempXyz();
        colorToXyz(Color.red(color), Color.green(color), Color.blue(color), result);
        return result[1] / 100.0d;
    }

    /**
     * Blends one channel by alpha weights and divides by the result alpha; a == 0, meaning both
     * inputs are fully transparent, returns 0 instead of dividing by zero. Example: red 255 at
     * alpha 128 over opaque red 0 gives 255·255·128 / (255·255) = 128.
     */
    private static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
        if (a == 0) {
            return 0;
        }
        return (((fgC * 255) * fgA) + ((bgC * bgA) * (255 - fgA))) / (a * 255);
    }
}
