package com.miui.home.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Measures an icon's visible pixels to draw icons of any shape at one visual size: an icon whose
 * opaque part covers more than a circle of the icon's size is scaled down to that area.
 */
public final class IconScaler {
    /** Side of the bitmap the icon is measured on. */
    private static final int SIZE = 64;
    /** The area a full-size icon may cover: a circle filling the square. */
    private static final float MAX_AREA = (float) (Math.PI / 4);
    /** Pixels of the mask that may differ for the icon to count as that shape. */
    private static final float MASK_TOLERANCE = 0.05f;
    private static IconScaler sInstance;
    private final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ALPHA_8);
    private final Canvas canvas = new Canvas(bitmap);
    private final int[] pixels = new int[SIZE * SIZE];

    private IconScaler() {
    }

    public static synchronized IconScaler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconScaler();
        }
        return sInstance;
    }

    /**
     * The scale to draw the icon at. outBounds gets the empty margins left, top, right, bottom as
     * fractions of the size; outMaskShape[0] tells whether the icon has the shape of mask (a path
     * in a 0..1 box scaled to the mask's bounds).
     */
    public synchronized float computeScale(Drawable icon, RectF outBounds, Path mask, boolean[] outMaskShape) {
        bitmap.eraseColor(0);
        icon.setBounds(0, 0, SIZE, SIZE);
        icon.draw(canvas);
        bitmap.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int left = SIZE;
        int top = SIZE;
        int right = -1;
        int bottom = -1;
        int opaque = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (isOpaque(pixels[y * SIZE + x])) {
                    opaque++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (outBounds != null) {
            if (right < 0) {
                outBounds.set(0, 0, 0, 0);
            } else {
                outBounds.set((float) left / SIZE, (float) top / SIZE, (float) (SIZE - 1 - right) / SIZE, (float) (SIZE - 1 - bottom) / SIZE);
            }
        }
        if (outMaskShape != null && outMaskShape.length > 0) {
            outMaskShape[0] = mask != null && matchesMask(mask);
        }
        float area = (float) opaque / (SIZE * SIZE);
        return area > MAX_AREA ? (float) Math.sqrt(MAX_AREA / area) : 1.0f;
    }

    private static boolean isOpaque(int pixel) {
        return (pixel >>> 24) > 40;
    }

    /** The icon covers the mask's region, and nothing outside it, but for the tolerance. */
    private boolean matchesMask(Path mask) {
        RectF bounds = new RectF();
        mask.computeBounds(bounds, true);
        if (bounds.isEmpty()) {
            return false;
        }
        Path scaled = new Path();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(bounds, new RectF(0, 0, SIZE, SIZE), Matrix.ScaleToFit.FILL);
        mask.transform(matrix, scaled);
        Region region = new Region();
        region.setPath(scaled, new Region(0, 0, SIZE, SIZE));
        int differ = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (region.contains(x, y) != isOpaque(pixels[y * SIZE + x])) {
                    differ++;
                }
            }
        }
        return differ <= MASK_TOLERANCE * SIZE * SIZE;
    }
}
