package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public final class IconCache {

  public LruCache<String, Drawable> cache;

  public IconCache() {
    // sizeOf is not overridden, so the limit is maxMemory/10 entries, not bytes.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    int cacheSize = maxMemory / 10;
    cache = new LruCache<String, Drawable>(cacheSize) { };
  }
}
