package com.miui.zeus.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * An ImageView that shows the image at mUrl through mImageLoader.
 */
public class NetworkImageView extends ImageView {
    public String mUrl;
    public ImageLoader mImageLoader;
    private int mDefaultImageId;
    private int mErrorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Without a URL the default image is shown, if one is set.
     */
    public void loadImageIfNecessary(boolean isInLayoutPass) {
        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            if (mDefaultImageId != 0) {
                setImageResource(mDefaultImageId);
            } else {
                setImageBitmap(null);
            }
            return;
        }
        mImageLoader.get(mUrl, this, mDefaultImageId, mErrorImageId);
    }
}
