/*
 * Reports window visibility changes to one listener, without duplicates. visible starts false, so
 * the first VISIBLE call reports true, and repeated calls with an unchanged state report nothing.
 */
package com.miui.zeus.columbus.ad.mraid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * The WebView that shows an MRAID banner. It tells its listener when it becomes visible or
 * hidden on screen.
 */
public class MraidWebView extends WebView {
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }

    private OnVisibilityChangedListener visibilityListener;
    private boolean visible;

    public MraidWebView(Context context) {
        super(context);
    }

    void setVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts as shown. INVISIBLE and GONE both count as hidden, so a switch
        // between the two is not reported.
        boolean nowVisible = visibility == View.VISIBLE;
        if (nowVisible != visible) {
            visible = nowVisible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(nowVisible);
            }
        }
    }
}
