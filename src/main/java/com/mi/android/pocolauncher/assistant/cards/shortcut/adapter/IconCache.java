/*
 * Holds a memory-bounded LRU map from icon keys to drawables, used by the app icon grid.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

public final class IconCache {

  public LruCache<String, Drawable> cache;

  public IconCache() {
    // sizeOf is overridden, so the limit is maxMemory/10 bytes.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    int cacheSize = maxMemory / 10;
    // Each entry is weighed in bytes: a bitmap's byte count, otherwise width times height times 4.
    // A 48x48 icon costs 9216, and the floor of 1 keeps zero-size drawables from costing nothing.
    // With a 256 MB maximum heap, the cap is 26843545 bytes.
    cache = new LruCache<String, Drawable>(cacheSize) {
      @Override
      protected int sizeOf(String key, Drawable value) {
        if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
          return ((BitmapDrawable) value).getBitmap().getByteCount();
        }
        return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
      }
    };
  }
}
