package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

/**
 * Draws an app icon while it installs: the icon greyed, a ring of the progress over it. Keeps
 * which packages the store installs (iconCache), so their icons are drawn this way.
 */
public final class PendingIconRenderer {
    public final IconCache iconCache = new IconCache();

    /** Packages installed by a store: the kind of item and the store's package. */
    public static final class IconCache {
        private final HashMap<String, String> stores = new HashMap<>();
        private final HashMap<String, Integer> types = new HashMap<>();

        public synchronized boolean contains(String packageName) {
            return stores.containsKey(packageName);
        }

        public synchronized void add(String packageName, int itemType, String storePackage) {
            stores.put(packageName, storePackage);
            types.put(packageName, itemType);
        }

        public synchronized void remove(String packageName) {
            stores.remove(packageName);
            types.remove(packageName);
        }

        public synchronized String getStore(String packageName) {
            return stores.get(packageName);
        }
    }

    /** progress 0..100; a negative one draws the grey icon alone. */
    public static void drawProgress(Canvas canvas, Bitmap icon, int progress) {
        Paint grey = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grey.setColorFilter(new ColorMatrixColorFilter(matrix));
        grey.setAlpha(160);
        canvas.drawBitmap(icon, 0, 0, grey);
        if (progress < 0) {
            return;
        }
        float stroke = Math.max(icon.getWidth() / 16f, 2f);
        RectF ring = new RectF(stroke, stroke, icon.getWidth() - stroke, icon.getHeight() - stroke);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFF2E9BFF);
        canvas.drawArc(ring, -90, 360f * Math.min(progress, 100) / 100f, false, paint);
    }
}
