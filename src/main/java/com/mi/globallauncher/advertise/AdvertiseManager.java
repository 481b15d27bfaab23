/*
 * Initializes the ad SDKs once and then serves banner and native ad requests for the rest of the
 * app through the single INSTANCE. initAdvertiseSDK has to run first, because it stores the
 * context that every banner manager and native loader is later built with. Banner managers and
 * native loaders are created lazily per position id, kept in the static maps and reused. A
 * listener set by one request therefore replaces the listener of any earlier request for the same
 * id. A banner is shown from its manager's current ad, and releaseBannerAd destroys a manager and
 * drops it so the next request starts fresh.
 */
package com.mi.globallauncher.advertise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.banner.AdSize;
import com.xiaomi.miglobaladsdk.banner.BannerAdInternal;
import com.xiaomi.miglobaladsdk.banner.BannerAdListener;
import com.xiaomi.miglobaladsdk.banner.BannerAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.mi.globallauncher.util.FileUtils2;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton class handles all advertisements.
 */
public enum AdvertiseManager {

    INSTANCE;
    public static final String TAG = "AdvertiseManager";
    /**
     * Loaders are cached per position id in static maps and reused by every later request for that
     * id until releaseBannerAd drops a banner, so listeners and configs set on them are shared.
     */
    private static HashMap<String, BannerAdManager> bannerAds = new HashMap<>();
    /**
     * Filled by both requestIconAdList overloads and read by getNativeAdList; no method in this
     * class removes entries.
     */
    private static HashMap<String, NativeAdLoader> nativeAds = new HashMap<>();

    public static final String RECOMMEND_TAG_ID_SEARCH = "1.333.4.5";

    /**
     * Held from initAdvertiseSDK onward; every banner manager and native loader is constructed
     * with it.
     */
    private Context context;

    /**
     * Returns the cached manager for the id or creates and caches one, so two calls with the same
     * id get the same object. A null or empty id throws InvalidParameterException instead of being
     * cached. Synchronized so concurrent first calls for one id don't build two managers.
     */
    private synchronized BannerAdManager getBannerAd(String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            throw new InvalidParameterException("positionId counldnot be null");
        }
        BannerAdManager bannerAd = bannerAds.get(positionId);
        if (bannerAd == null) {
            bannerAd = new BannerAdManager(context, positionId);
            bannerAds.put(positionId, bannerAd);
        }
        return bannerAd;
    }

    /**
     * Returns null when no native loader exists for the id yet, for example before any
     * requestIconAdList call for it; otherwise whatever ads that loader currently holds.
     */
    public List<INativeAd> getNativeAdList(String positionId) {
        if (nativeAds.get(positionId) != null) {
            return nativeAds.get(positionId).getAds();
        }
        return null;
    }

    /**
     * Stores the context first, since the asset read and all SDK calls below use it.
     */
    public void initAdvertiseSDK(Context ctx) {
        context = ctx;
        // The asset content is passed to MiAdManager.setDefaultConfig only when non-empty, ahead of the SDK
        // initialization below.
        String env = FileUtils2.readAsset(context, "default-config.txt");
        if (!TextUtils.isEmpty(env)) {
            MiAdManager.setDefaultConfig(env);
        }
        // The ad SDK is started with debug mode and staging both switched off.
        AdGlobalSdk.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY");
        AdGlobalSdk.setDebugOn(false);
        AdGlobalSdk.setStaging(false);
        MiAdManager.initSdk(context, "YOUR_APP_ID", "miglobaladsdk_commonapp", true);
        // Registers the adapter class, by its name, as the default parameter under the key "mi".
        MiAdManager.setDefaultParam("mi",
                "com.xiaomi.miadsdkdemo.adsdk.adapter.ColumbusNativeAdapter");
    }

    /**
     * Returns true for every tag id; the argument is not read.
     */
    public boolean isRecommendAppsEnabled(String tagId) {
        return true;
    }

    public void updateAdConfig(String positionId) {
    }

    public static void saveAdRequestOnce(String positionId) {
        System.currentTimeMillis();
    }

    /**
     * Reports the page view, then loads a medium-rectangle banner for the id. A null listener
     * keeps whatever listener the cached manager already has. An empty id throws from getBannerAd
     * after the page view has already been reported.
     */
    public void requestBannerAd(final String positionId, BannerAdListener bannerAdListener) {
        AdReportHelper.reportPageView(positionId);

        BannerAdManager bannerAd = getBannerAd(positionId);
        if (bannerAdListener != null) {
            bannerAd.setListener(bannerAdListener);
        }
        if (bannerAd != null) {
            bannerAd.addAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerAd.load();
        }

    }

    /**
     * Replaces the listener on the shared manager with one that tries to show the banner in
     * adContainer as soon as loading starts, then starts the load.
     */
    public void requestAndShowBigBannerAd(final String positionId, final ViewGroup adContainer) {
        AdReportHelper.reportPageView(positionId);

        BannerAdManager bannerAd = getBannerAd(positionId);
        bannerAd.setListener(new BannerAdListener() {
            @Override
            public void onLoadStart() {
                Log.d(TAG, "onLoaderLoaded");
                // If the current ad is missing or expired at this point, showBannerAd only logs
                // and returns false, leaving the container empty.
                showBannerAd(positionId, adContainer);
                saveAdRequestOnce(positionId);

            }

            @Override
            public void onLoadFailed(int errorCode) {
                Log.d(TAG, "onLoaderFailed errorCode: " + errorCode);
            }

            @Override
            public void onAdRemoved(INativeAd nativeAd) {
                Log.d(TAG, "adClicked bannerAd");
                // Releasing drops the cached manager, so the next request for this id builds a new
                // one.
                releaseBannerAd(positionId);
            }

            @Override
            public void onAdError(INativeAd nativeAd, int errorCode) {

            }

            @Override
            public void onAdLoaded(INativeAd nativeAd) {
                Log.d(TAG, "adImpression bannerAd");
            }
        });
        if (bannerAd != null) {
            bannerAd.addAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerAd.load();
        }
    }

    /**
     * Clears the listener, destroys the manager's inner ad manager and removes the cache entry, in
     * that order. Because getBannerAd creates on demand, releasing an id that has no manager
     * builds one just to destroy it.
     */
    public void releaseBannerAd(final String positionId) {
        getBannerAd(positionId).setListener((BannerAdListener) null);
        getBannerAd(positionId).adManager.destroy();
        bannerAds.remove(positionId);
    }

    /**
     * Returns true only when the banner's current ad exists and has not expired; otherwise the
     * container is left untouched.
     */
    public boolean showBannerAd(String positionId, ViewGroup viewContainer) {
        BannerAdManager bannerManager = getBannerAd(positionId);
        if (bannerManager.adManager.currentAd != null && !bannerManager.adManager.currentAd.isExpired()) {
            BannerAdInternal adManager = bannerManager.adManager;
            adManager.cachedIndex = -1;
            if (adManager.currentAd != null) {
                // The return value of isVisibleIn is ignored; the method reports true once an
                // unexpired ad exists.
                adManager.currentAd.isVisibleIn(viewContainer);
            }
            return true;
        } else {
            Log.d(TAG, "Ad is not ready");
            return false;
        }
    }

    /**
     * Reuses or creates the native loader for the id and asks it for adNumber ads, with the ad
     * choices icon at the bottom left and caching allowed. It installs a listener that shows a
     * toast and logs for each callback. That listener replaces any listener set by an earlier
     * request for the same id.
     */
    public void requestIconAdList(final String positionId, int adNumber) {
        final NativeAdLoader iconLoader;
        if (nativeAds.get(positionId) != null) {
            iconLoader = nativeAds.get(positionId);
        } else {
            iconLoader = new NativeAdLoader(context, positionId);
            nativeAds.put(positionId, iconLoader);
        }

        LoadConfigBean.Builder build = new LoadConfigBean.Builder();
        build.adChoicesPosition = LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
        build.adCount = adNumber;
        build.useCache = true;

        iconLoader.setListener(new NativeAdLoader.ExtendedLoadListener() {

            @Override
            public void onAdError(INativeAd nativeAd, int err) {
                // An ad that reports an error is destroyed right away.
                nativeAd.destroy();
                MLog.d(TAG, "AdDisliked nativeAd, dislikeCode: " + err);
            }

            @Override
            public void onAdLoaded(INativeAd nativeAd) {
                Toast.makeText(context, "adImpression nativeAd" + nativeAd.getAdId(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdRemoved(INativeAd nativeAd) {
                Toast.makeText(context, "adClicked nativeAd" + nativeAd.getTitle(), Toast.LENGTH_SHORT).show();
                MLog.d(TAG, "AdClicked nativeAd: " + nativeAd.getTitle());

            }

            @Override
            public void onLoadFailed(int errorCode) {
                Toast.makeText(context, "onLoaderFailed errorCode:" + errorCode, Toast.LENGTH_SHORT).show();
                MLog.d(TAG, "OnLoaderFailed errorCode: " + errorCode);
            }

            @Override
            public void onLoadMore(int count) {
                Toast.makeText(context, "onAdLoaded: " + count, Toast.LENGTH_SHORT).show();
                MLog.d(TAG, "adLoaded: " + count);
                saveAdRequestOnce(positionId);
            }

            @Override
            public void onLoadStart() {
                Toast.makeText(context, "onLoaderLoaded", Toast.LENGTH_SHORT).show();
                MLog.d(TAG, "adLoaded");
                saveAdRequestOnce(positionId);

            }

        });
        iconLoader.load(build.build());

    }

    /**
     * Uses the same loader lookup and load config as the other overload, but the caller supplies
     * the listener, which replaces any earlier one on the shared loader.
     */
    public void requestIconAdList(String positionId, NativeAdLoader.ExtendedLoadListener loadListener, int adNumber) {
        final NativeAdLoader iconLoader;
        if (nativeAds.get(positionId) != null) {
            iconLoader = nativeAds.get(positionId);
        } else {
            iconLoader = new NativeAdLoader(context, positionId);
            nativeAds.put(positionId, iconLoader);
        }

        LoadConfigBean.Builder build = new LoadConfigBean.Builder();
        build.adChoicesPosition = LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
        build.adCount = adNumber;
        build.useCache = true;

        iconLoader.setListener(loadListener);
        iconLoader.load(build.build());
    }
}
