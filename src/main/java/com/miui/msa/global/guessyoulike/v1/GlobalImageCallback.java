package com.miui.msa.global.guessyoulike.v1;

import android.net.Uri;

/**
 * Result of GlobalGuessYouLikeAdHelper.loadImage: a local file Uri of the image, or a failure.
 */
public interface GlobalImageCallback {
    void onImageLoadFailed(String url);

    void onImageLoadSuccess(String url, Uri uri);
}
