/*
 * Wraps a bitmap in a new FastBitmapDrawable through a static method, and separately offers a
 * lazily created shared instance.
 */
package com.miui.home.launcher.graphics;

import android.graphics.Bitmap;

import com.miui.home.launcher.FastBitmapDrawable;

public final class FastBitmapDrawableFactory {
    private static volatile FastBitmapDrawableFactory sInstance;
    private static final Object sLock = new Object();

    public static FastBitmapDrawable createFastBitmapDrawable(Bitmap bitmap) {
        return new FastBitmapDrawable(bitmap);
    }

    /**
     * Creation runs under sLock, so concurrent first calls still build only one instance.
     */
    public static FastBitmapDrawableFactory getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new FastBitmapDrawableFactory();
            }
            return sInstance;
        }
    }
}
