/*
 * A layout that shows a native ad's cover image. setNativeAd accepts only NativeAd instances. It
 * lazily creates a NetworkImageView, points it at the ad's cover URL through the shared
 * ImageLoader, and makes that view the layout's only child. Default and error image ids must be
 * set before setNativeAd, because they are copied into the image view only while it loads.
 */
package com.miui.zeus.columbus.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miui.zeus.columbus.ad.nativead.INativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.volley.toolbox.ImageLoader;
import com.miui.zeus.volley.toolbox.NetworkImageView;
import com.miui.zeus.volley.toolbox.Threads;

public class MediaView extends RelativeLayout {

    private static final String TAG = "Columbus-MediaView";

    private NetworkImageView mImageView;
    private Context mContext;
    private NativeAd mNativeAd;

    private int mDefaultImageResId;
    private int mErrorImageResId;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.mDefaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.mErrorImageResId = errorImageResId;
    }

    public void setNativeAd(INativeAd ad) {
        if (ad == null) {
            throw new NullPointerException("ad is null");
        }
        // Other INativeAd implementations are ignored without any message.
        if (ad instanceof NativeAd) {
            this.mNativeAd = (NativeAd) ad;
            clearVideo();
            loadImage();
        }
    }

    private void init(Context context) {
        this.mContext = context;
    }

    private void loadImage() {
        // The image view is reused across ads, so a later setNativeAd changes the URL instead of
        // creating a new view.
        if (mImageView == null) {
            mImageView = new NetworkImageView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mImageView.setLayoutParams(params);
        }
        mImageView.setDefaultImageResId(mDefaultImageResId);
        mImageView.setErrorImageResId(mErrorImageResId);
        // An empty cover URL is only logged; loading still goes ahead with it.
        if (TextUtils.isEmpty(mNativeAd.getAdCoverImageUrl())) {
            Logger2.log(TAG, "cover image url is empty");
        }
        String coverImageUrl = mNativeAd.getAdCoverImageUrl();
        ImageLoader imageLoader = ImageLoaderSingleton.getImageLoader(mContext);
        Threads.throwIfNotOnMainThread();
        // The URL and loader are assigned to the fields directly, and the load is then started by
        // hand instead of through a setter.
        mImageView.mUrl = coverImageUrl;
        mImageView.mImageLoader = imageLoader;
        mImageView.loadImageIfNecessary(false);
        // Removing all children first is needed when the image view is reused, because adding a
        // view that still has a parent throws IllegalStateException.
        removeAllViews();
        addView(mImageView);
    }

    private void clearImage() {
        mImageView = null;
        mNativeAd = null;
    }

    private void clearVideo() {
    }
}
