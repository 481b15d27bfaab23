/*
 * Wraps a NativeAdManager2 for one placement id, created only if personalized ads are enabled.
 * load passes the config and starts a request, setListener hands the callback to the manager, and
 * getAds asks it for adCount ads. Without a manager every call does nothing and getAds returns
 * null.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManager2;
import com.xiaomi.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.Callable;

public final class NativeAdLoader {
    NativeAdManager2 loader = null;
    /**
     * Stays 1 until load gets a non-null config; a config whose Builder left adCount unset makes
     * it 0.
     */
    int adCount = 1;

    public interface ExtendedLoadListener extends NativeAdLoadListener {
        void onLoadMore(int count);
    }

    public interface NativeAdLoadListener {
        void onLoadStart();

        void onLoadFailed(int errorCode);

        void onAdLoaded(INativeAd nativeAd);

        void onAdError(INativeAd nativeAd, int errorCode);

        void onAdRemoved(INativeAd nativeAd);
    }

    public NativeAdLoader(Context appContext, String posId) {
        if (!MiAdManager.isPersonalizedAdEnabled()) {
            return;
        }
        // An Activity is swapped for its application context before the manager is built.
        if (appContext instanceof Activity) {
            appContext = appContext.getApplicationContext();
        }
        this.loader = new NativeAdManager2(appContext, posId);
    }

    public final void cancel() {
        if (this.loader != null) {
            this.loader.destroy();
        }
    }

    public final void load(LoadConfigBean loadConfigBean) {
        // A null config keeps the previous count but is still passed on to setLoadConfig.
        if (loadConfigBean != null) {
            this.adCount = loadConfigBean.adCount;
        }
        if (this.loader != null) {
            this.loader.setLoadConfig(loadConfigBean);
            this.loader.requestAd(false);
        }
    }

    public final void setListener(NativeAdLoadListener nativeAdLoadListener) {
        if (this.loader != null) {
            this.loader.adListener = nativeAdLoadListener;
        }
    }

    public final List<INativeAd> getAds() {
        // Checked again on each call, so ads are withheld once personalized ads are off, even when
        // a manager exists.
        if (!MiAdManager.isPersonalizedAdEnabled()) {
            return null;
        }
        return ThreadUtils.call((Callable<List<INativeAd>>) () -> {
            if (this.loader == null) {
                return null;
            }
            return this.loader.getAdList(this.adCount);
        });
    }
}
