package com.miui.msa.internal.preinstall.v1;

import android.net.Uri;

/**
 * Result of InternalPreInstallAdHelper.loadImage: a local file Uri of the image, or a failure.
 */
public interface ImageCallback {
    void onImageLoadFailed(String url);

    void onImageLoadSuccess(String url, Uri uri);
}
