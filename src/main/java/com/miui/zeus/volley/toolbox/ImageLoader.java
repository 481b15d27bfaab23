/*
 * Each get call first cancels that view's earlier pending load, serves from the ImageCache when it
 * can, and otherwise starts a Glide bitmap request whose target both fills the cache and sets the
 * view. pending maps each view to its latest target, and a callback removes the entry only while
 * it is still that latest target, so a stale result cannot drop a newer one.
 */
package com.miui.zeus.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL into image views, keeping each loaded bitmap in the cache.
 */
public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestManager requestManager;
    private final ImageCache cache;
    /**
     * Weak keys let a view that is no longer referenced elsewhere drop out of the map; the map is
     * not synchronized, so all access has to stay on one thread.
     */
    private final Map<ImageView, SimpleTarget<Bitmap>> pending = new WeakHashMap<>();

    public ImageLoader(RequestManager requestManager, ImageCache cache) {
        this.requestManager = requestManager;
        this.cache = cache;
    }

    /**
     * Shows the cached bitmap at once; otherwise the default image until the load ends with the
     * bitmap or the error image. Must run on the main thread.
     */
    public void get(final String url, final ImageView view, int defaultImageResId, final int errorImageResId) {
        // Clearing the earlier target stops a slow old request from overwriting the image of a
        // view that now shows another URL.
        SimpleTarget<Bitmap> previous = pending.remove(view);
        if (previous != null) {
            requestManager.clear(previous);
        }
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // A resource id of 0 means none, so the view keeps whatever it showed before until the
        // load ends.
        if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (pending.get(view) == this) {
                    pending.remove(view);
                }
                cache.putBitmap(url, bitmap);
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (pending.get(view) == this) {
                    pending.remove(view);
                }
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
        pending.put(view, target);
        requestManager.asBitmap().load(url).into(target);
    }
}
