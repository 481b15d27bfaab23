/*
 * Memory cache for the image loader, keyed by url. Both methods go straight to an LruCache that
 * drops the least recently used bitmaps once their summed size passes the limit.
 */
package com.miui.zeus.columbus.ad;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.miui.zeus.volley.toolbox.ImageLoader;

/**
 * Memory cache of the ad images, at most 4 MB of bitmaps.
 */
class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Sizes each entry by its bytes, so the limit caps total bytes, not the number of
            // bitmaps; e.g. a 500x500 ARGB_8888 bitmap weighs 1,000,000 bytes.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
