/*
 * Abstraction for loading an image from a URL into an ImageView, letting callers stay independent
 * of any particular image library.
 */
package com.mi.android.newsflow.util;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Context context, ImageView imageView, String url);
}
