package com.mi.globallauncher.advertise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.xiaomi.miglobaladsdk.banner.a_2;
import com.xiaomi.miglobaladsdk.banner.b;
import com.xiaomi.miglobaladsdk.banner.d;
import com.xiaomi.miglobaladsdk.c_2;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.c;
import com.xiaomi.miglobaladsdk.nativead.api.e;
import com.mi.globallauncher.util.FileUtils2;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton class handles all advertisements.
 */
public enum AdvertiseManager {

    /**
     * The single enum constant makes this a process-wide singleton.
     */
    INSTANCE;
    public static final String TAG = "AdvertiseManager";
    /**
     * Loaders are cached per position id in static maps and reused by every later request for that
     * id, so listeners and configs set on them are shared.
     */
    private static HashMap<String, b> bannerAds = new HashMap<>();
    private static HashMap<String, e> nativeAds = new HashMap<>();

    public static final String RECOMMEND_TAG_ID_SEARCH = "1.333.4.5";

    /**
     * Set by initAdvertiseSDK; loaders created before that call receive a null context.
     */
    private Context context;

    /**
     * Creates the banner for an id at most once; synchronized so concurrent first calls don't
     * build two. Null or empty ids throw.
     */
    private synchronized b getBannerAd(String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            throw new InvalidParameterException("positionId counldnot be null");
        }
        b bannerAd = bannerAds.get(positionId);
        if (bannerAd == null) {
            bannerAd = new b(context, positionId);
            bannerAds.put(positionId, bannerAd);
        }
        return bannerAd;
    }

    /**
     * Returns null until requestIconAdList has created a loader for this id.
     */
    public List<c> getNativeAdList(String positionId) {
        if (nativeAds.get(positionId) != null) {
            return nativeAds.get(positionId).b();
        }
        return null;
    }

    public void initAdvertiseSDK(Context ctx) {
        context = ctx;
        // The asset content is passed to c_2.a only when non-empty, ahead of the SDK
        // initialization below.
        String env = FileUtils2.readAsset(context, "default-config.txt");
        if (!TextUtils.isEmpty(env)) {
            c_2.a(env);
        }
        AdGlobalSdk.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY");
        AdGlobalSdk.setDebugOn(false);
        AdGlobalSdk.setStaging(false);
        c_2.a(context, "YOUR_APP_ID", "miglobaladsdk_commonapp", true);
        c_2.a("mi",
                "com.mi.globallauncher.advertise.adapter.ColumbusNativeAdapter");
    }

    /**
     * Always true; tagId is not consulted.
     */
    public boolean isRecommendAppsEnabled(String tagId) {
        return true;
    }

    public void updateAdConfig(String positionId) {
    }

    public static void saveAdRequestOnce(String positionId) {
        System.currentTimeMillis();
    }

    public void requestBannerAd(final String positionId, a_2 bannerAdListener) {
        com.xiaomi.miglobaladsdk.d.a_2.a(positionId);

        b bannerAd = getBannerAd(positionId);
        // A null listener leaves any listener already set on the cached banner in place.
        if (bannerAdListener != null) {
            bannerAd.a(bannerAdListener);
        }
        if (bannerAd != null) {
            bannerAd.a(com.xiaomi.miglobaladsdk.c.c.b);
            bannerAd.b();
        }

    }

    public void requestAndShowBigBannerAd(final String positionId, final ViewGroup adContainer) {
        com.xiaomi.miglobaladsdk.d.a_2.a(positionId);

        b bannerAd = getBannerAd(positionId);
        // Replaces any listener set on this id's banner, including one from requestBannerAd. A
        // click clears it again through releaseBannerAd.
        bannerAd.a(new a_2() {
            @Override
            public void a() {
                Log.d(TAG, "onLoaderLoaded");
                showBannerAd(positionId, adContainer);
                saveAdRequestOnce(positionId);

            }

            @Override
            public void a(int errorCode) {
                Log.d(TAG, "onLoaderFailed errorCode: " + errorCode);
            }

            @Override
            public void b(c nativeAd2) {
                Log.d(TAG, "adClicked bannerAd");
                releaseBannerAd(positionId);
            }

            @Override
            public void a(c nativeAd2, int i) {

            }

            @Override
            public void a(c nativeAd2) {
                Log.d(TAG, "adImpression bannerAd");
            }
        });
        if (bannerAd != null) {
            bannerAd.a(com.xiaomi.miglobaladsdk.c.c.b);
            bannerAd.b();
        }
    }

    /**
     * If no banner is cached for this id, one is created first, then its listener is cleared.
     */
    public void releaseBannerAd(final String positionId) {
        getBannerAd(positionId).a((a_2) null);
        getBannerAd(positionId).a.a();
    }

    /**
     * Returns true only when bannerManager.a.a exists and its c() is false; otherwise the
     * container is left untouched.
     */
    public boolean showBannerAd(String positionId, ViewGroup viewContainer) {
        b bannerManager = getBannerAd(positionId);
        if (bannerManager.a.a != null && !bannerManager.a.a.c()) {
            d adManager = bannerManager.a;
            adManager.b = -1;
            if (adManager.a != null) {
                adManager.a.a(viewContainer);
            }
            return true;
        } else {
            Log.d(TAG, "Ad is not ready");
            return false;
        }
    }

    public void requestIconAdList(final String positionId, int adNumber) {
        final e iconLoader;
        // Each call overwrites config and listener on the shared loader for this id, so the last
        // caller's listener receives all events.
        if (nativeAds.get(positionId) != null) {
            iconLoader = nativeAds.get(positionId);
        } else {
            iconLoader = new e(context, positionId);
            nativeAds.put(positionId, iconLoader);
        }

        LoadConfigBean.a_2 build = new LoadConfigBean.a_2();
        build.a = LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
        build.c = adNumber;
        build.d = true;

        iconLoader.a(build.a());
        // The built-in listener shows a Toast for each event and calls saveAdRequestOnce after a
        // load.
        iconLoader.a(new e.a_2() {

            @Override
            public void a(c nativeAd, int err) {
                nativeAd.b();
                com.miui.zeus.b.a_2.a(TAG, "AdDisliked nativeAd, dislikeCode: " + err);
            }

            @Override
            public void a(c nativeAd) {
                Toast.makeText(context, "adImpression nativeAd" + nativeAd.a(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b(c nativeAd) {
                Toast.makeText(context, "adClicked nativeAd" + nativeAd.d(), Toast.LENGTH_SHORT).show();
                com.miui.zeus.b.a_2.a(TAG, "AdClicked nativeAd: " + nativeAd.d());

            }

            @Override
            public void a(int errorCode) {
                Toast.makeText(context, "onLoaderFailed errorCode:" + errorCode, Toast.LENGTH_SHORT).show();
                com.miui.zeus.b.a_2.a(TAG, "OnLoaderFailed errorCode: " + errorCode);
            }

            @Override
            public void b(int count) {
                Toast.makeText(context, "onAdLoaded: " + count, Toast.LENGTH_SHORT).show();
                com.miui.zeus.b.a_2.a(TAG, "adLoaded: " + count);
                saveAdRequestOnce(positionId);
            }

            @Override
            public void a() {
                Toast.makeText(context, "onLoaderLoaded", Toast.LENGTH_SHORT).show();
                com.miui.zeus.b.a_2.a(TAG, "adLoaded");
                saveAdRequestOnce(positionId);

            }

        });
        iconLoader.a();

    }

    /**
     * Same caching and config as the other overload, but with the caller's listener instead of the
     * Toast one.
     */
    public void requestIconAdList(String positionId, e.a_2 loadListener, int adNumber) {
        final e iconLoader;
        if (nativeAds.get(positionId) != null) {
            iconLoader = nativeAds.get(positionId);
        } else {
            iconLoader = new e(context, positionId);
            nativeAds.put(positionId, iconLoader);
        }

        LoadConfigBean.a_2 build = new LoadConfigBean.a_2();
        build.a = LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
        build.c = adNumber;
        build.d = true;

        iconLoader.a(build.a());
        iconLoader.a(loadListener);
        iconLoader.a();
    }
}
