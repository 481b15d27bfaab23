/*
 * Keeps the module's process-wide environment as one lazily created instance. It holds the context
 * supplied by a NewsEnvFactory, an image loader and a Gson, all public fields that callers read
 * and set. envFactory must be assigned before getContext is called, and BaseNewsHolder builds the
 * EnvImageLoader on its first image load.
 */
package com.mi.android.newsflow.env;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mi.android.newsflow.util.ImageLoader;

public class NewsEnv {
    public ImageLoader imageLoader;
    public NewsEnvFactory envFactory;
    public Context context;
    public Gson gson;
    private static NewsEnv instance;
    private Handler handler = null;


    private NewsEnv() {
        // Hide constructor
    }

    public static NewsEnv getInstance() {
        // Created on the first call; the class lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (NewsEnv.class) {
                if (instance == null) {
                    instance = new NewsEnv();
                }
            }
        }
        return instance;
    }

    public final Context getContext() {
        // Throws until a factory is assigned. After that the context is fetched once and cached,
        // so later factory changes do not affect it.
        if (envFactory == null) {
            throw new RuntimeException("mNewsEnvFactory can not be null ,you must init NewsEnvFactory first !");
        }
        if (context == null) {
            context = envFactory.getContext();
        }
        return context;
    }


    /**
     * An inner, non-static class, so it is created through an existing NewsEnv, as in env.new
     * EnvImageLoader(...).
     */
    public final class EnvImageLoader implements ImageLoader {

        private Context context;
        private RequestOptions options;

        public EnvImageLoader(Context context, RequestOptions options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public final void loadImage(Context context, ImageView imageView, String url) {
            // Uses the context passed to this call and the stored options, and cross-fades the
            // image in.
            Glide.with(context).load(url).apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }
}
