package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

import java.util.Map;

public interface NativeAd2 {
    void setLoadListener(AdLoadListener adLoadListener);

    void setClickListener(AdClickListener adClickListener);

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
        void onClick(NativeAd2 nativeAd);
    }

    interface AdLoadListener {
        void onLoaded(NativeAd2 nativeAd);
    }

    interface AdErrorListener {
        void onError(NativeAd2 nativeAd, int i);
    }

    interface AdStateListener {
    }


}
