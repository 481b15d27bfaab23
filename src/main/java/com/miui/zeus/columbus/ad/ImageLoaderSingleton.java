/*
 * Lazily builds one process-wide Volley ImageLoader backed by a BitmapCache, and returns that same
 * loader on every later call.
 */
package com.miui.zeus.columbus.ad;

import android.content.Context;

import com.miui.zeus.volley.toolbox.ImageLoader;
import com.miui.zeus.volley.toolbox.Volley;

class ImageLoaderSingleton {

    private static volatile ImageLoader mLoader;

    private ImageLoaderSingleton() {
    }

    static ImageLoader getImageLoader(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (mLoader == null) {
            synchronized (ImageLoaderSingleton.class) {
                // The second check inside the lock stops two racing threads from each building a
                // request queue. The application context keeps the queue from holding an Activity.
                if (mLoader == null) {
                    mLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new BitmapCache());
                }
            }
        }
        return mLoader;
    }
}
