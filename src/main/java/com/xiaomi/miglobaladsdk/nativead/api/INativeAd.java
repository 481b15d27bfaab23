/*
 * Contract for one loaded native ad. The setters attach listeners for its events, and the getters
 * supply the content shown when it is rendered. isReady, isExpired and destroy cover its
 * lifecycle. Of the nested listener types, AdClickListener, AdLoadListener and AdErrorListener
 * each declare a single callback, and the rest declare no methods.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

import java.util.Map;

public interface INativeAd {
    void setLoadListener(AdLoadListener adLoadListener);

    void setClickListener(AdClickListener adClickListener);

    void setShowListener(AdShowListener adShowListener);

    void setCloseListener(AdCloseListener adCloseListener);

    void setImpressionListener(AdImpressionListener adImpressionListener);

    void setStateListener(AdStateListener adStateListener);

    boolean isVisibleIn(View view);

    String getAdId();

    void destroy();

    boolean isExpired();

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getCoverUrl();

    String getCallToAction();

    String getBody();

    boolean isReady();

    String getAdvertiser();

    double getRating();

    Map<String, Integer> getIntExtras();

    int getPriority();

    interface AdShowListener {
    }

    interface AdCloseListener {
    }

    interface AdImpressionListener {
    }

    interface AdClickListener {
        void onClick(INativeAd nativeAd);
    }

    interface AdLoadListener {
        void onLoaded(INativeAd nativeAd);
    }

    interface AdErrorListener {
        /**
         * The code is a plain int, and nothing in this interface fixes the values it can take.
         */
        void onError(INativeAd nativeAd, int code);
    }

    interface AdStateListener {
    }


}
