/*
 * Process-wide singleton that loads native ads through the ad SDK, keeps them in a cache, and
 * hands the current set to one weakly held listener. Construction reads a default config asset,
 * initialises the two ad SDKs, and restores the refresh interval and strategy from preferences.
 * loadAds stamps the request with the current time, invalidates the old cards, starts a load and
 * posts a timeout message to the caller's handler. SDK callbacks lead into onTimestamp, which
 * accepts only the first result for the current stamp, copies the cache into mAds and notifies the
 * listener. The strategy config also decides whether the repeating invalidation alarm is
 * cancelled.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.FileUtils2;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.b.TimestampListener;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendManager implements TimestampListener {
    //缓存管理
    public AdCache mAdCache;
    /**
     * List the UI reads. Copy-on-write iteration works on a snapshot, so a reader can iterate
     * while onTimestamp clears and refills the list without a ConcurrentModificationException.
     */
    public List<AdCard> mAds = new CopyOnWriteArrayList<>();
    private static AppRecommendManager INSTANCE = null;
    public Context appContext;
    /**
     * Refresh period in hours. The card view turns it into its alarm period; for example, 24 ×
     * 3600 × 1000 = 86 400 000 ms.
     */
    public long cacheHours = 24L;
    //刷新策略 1：默认策略  2：定时刷新策略
    private int refreshStrategy = 1;
    //监听广告数据完成
    private WeakReference<AdsLoadListener> listener = null;
    //刷新时间戳
    private Long requestStartTime = 0L;
    //监听广告数据完成标志
    private int callbackCount = 0;
    //最后一次更新成功时间戳
    public long lastUpdateTime = 0L;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold a view or activity context.
     */
    private AppRecommendManager(Context application) {
        appContext = application.getApplicationContext();
        Context context = appContext;
        mAdCache = new AdCache();
        //default ad config from assets
        String appkey = FileUtils2.readAssetAsString(context, "default-config.json");
        // A missing or empty asset leaves the SDK's own default config in place.
        if (!TextUtils.isEmpty(appkey)) {
            MiAdManager.setDefaultConfig(appkey);
        }
        AdGlobalSdk.initialize(context, "YOUR_AD_APP_ID", "YOUR_AD_APP_KEY");
        AdGlobalSdk.setDebugOn(false);
        AdGlobalSdk.setStaging(false);
        //init ad sdk
        MiAdManager.setDefaultParam("mi",
                "com.xiaomi.miadsdkdemo.adsdk.adapter.ColumbusNativeAdapter");
        MiAdManager.init(context, "YOUR_AD_APP_ID", "miglobaladsdk_commonapp");
        //刷新周期，单位是小时
        long intervalHours = PrefsUtil
                .getLongWithDefault("app_recommend_refresh_interval", 24);
        // Falls back to 24 hours when no value is stored.
        this.cacheHours = intervalHours;
        //刷新策略配置
        String strategyConfig = PrefsUtil.getString("app_recommend_strategy_config", "");
        //配置刷新策略
        updateStrategyConfig(strategyConfig);
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument.
     */
    public static AppRecommendManager getInstance(Context application) {
        if (INSTANCE == null) {
            synchronized (AppRecommendManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppRecommendManager(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Always returns null; the card view's loadData returns this value.
     */
    public static Object getPlaceholder() {
        return null;
    }

    public final void releaseAds() {
        for (AdCard tmp : this.mAds) {
        }
    }

    /**
     * Drops results from an older request. Each loadAds captures requestStartTime, so a late
     * callback with an earlier stamp fails the equality test; for example, loads stamped 1000 and
     * then 2000 make a callback carrying 1000 return at once.
     */
    @Override
    public final void onTimestamp(long startTime) {
        //当数据不是本次的数据。
        if (startTime != requestStartTime) {
            return;
        }
        // Only the first callback per stamp gets through: the first makes the counter 1 and
        // continues, the second makes it 2 and returns. resetRequestTime sets it back to 0.
        if (++callbackCount != 1) {
            return;
        }
        //从缓存中获取数据
        if (mAdCache == null
                || mAdCache.cards == null
                || mAdCache.cards.isEmpty()) {
            // A zero timestamp makes the card view's age check see the data as stale, so the next
            // onDataLoaded reloads.
            lastUpdateTime = 0;
        } else {
            lastUpdateTime = System.currentTimeMillis();
            // After the copy, mAds and the cache hold the same card objects, so invalidating
            // either list affects both.
            mAds.clear();
            mAds.addAll(mAdCache.cards);
        }
        //弱引用还在，调用这个回调
        if (listener != null && listener.get() != null) {
            listener.get().onAdsLoaded();
        } else {//弱引用被释放了
            new Throwable("call back is null");
        }
    }


    //发送异步加载的消息
    public final void loadAds(Handler adsHandler) {
        //request time 的变化，作为本次请求的唯一标识
        resetRequestTime();
        //释放当前在使用广告资源
        if (mAds != null) {
            // For native ad cards, invalidate destroys the ad and nulls it, so the UI list still
            // holds the cards but they no longer carry ads.
            Iterator<AdCard> it = mAds.iterator();
            while (it.hasNext()) {
                AdCard tmp = it.next();
                if (tmp != null) {
                    tmp.invalidate();
                }
            }
        }
        //异步请求广告
        final AdCache cache = mAdCache;
        Context context = appContext;
        // Captures the new stamp, so this request's callbacks report it even if loadAds runs again
        // before they fire.
        final long forCallbackTime = requestStartTime;
        // After a successful load these are mostly the cards just invalidated through mAds; a
        // second invalidate finds nativeAd null and skips destroy.
        Iterator<NativeAdCard> it = cache.cards.iterator();
        while (it.hasNext()) {
            AdCard tmp = it.next();
            if (tmp != null) {
                tmp.invalidate();
            }
        }
        // Starts the cache empty, so onTimestamp copies only cards from this load, and a failed
        // load yields an empty result.
        cache.cards.clear();
        // Each call installs a fresh listener whose closures carry this request's stamp.
        if (cache.adLoader == null) {
            cache.adLoader = new NativeAdLoader(context, "YOUR_AD_TAG_ID");
        }
        NativeAdLoader loader = cache.adLoader;
        LoadConfigBean.Builder builder = new LoadConfigBean.Builder();
        builder.adCount = 5;
        cache.adLoader.setListener(new NativeAdLoader.NativeAdLoadListener() {
            @Override
            public void onLoadStart() {
                // Wraps each non-null ad the loader currently holds in a NativeAdCard, then
                // reports the stamp.
                List<INativeAd> ads = cache.adLoader.getAds();
                if (ads != null) {
                    for (INativeAd nativeAd : ads) {
                        if (nativeAd != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(nativeAd.getTitle()).append("\t").append(nativeAd.getCallToAction());
                            NativeAdCard card = new NativeAdCard();
                            card.nativeAd = nativeAd;
                            cache.cards.add(card);
                        }
                    }
                }
                onTimestamp(forCallbackTime);
            }

            @Override
            public void onLoadFailed(int errorCode) {
                // A failure still reports the stamp. onTimestamp then finds the cleared cache
                // empty, zeroes lastUpdateTime and notifies the listener, which shows the empty
                // state.
                onTimestamp(forCallbackTime);
            }

            @Override
            public void onAdLoaded(INativeAd nativeAd) {
                // Reports a page view for the ad tag each time one ad loads.
                AdReportHelper.reportPageView("YOUR_AD_TAG_ID");
            }

            @Override
            public void onAdError(INativeAd ad, int errorCode) {

            }

            @Override
            public void onAdRemoved(INativeAd nativeAd) {

            }
        });
        // After starting the load, message 3 is posted on the caller's handler with a 10 000 ms
        // delay. The card view treats message 3 as REQUEST_TIMEOUT, and its onAdsLoaded removes
        // that message, so the timeout fires only if no result arrives first.
        loader.load(builder.build());
        // 3: request timeout message of the card view's handler
        adsHandler.sendMessageDelayed(adsHandler.obtainMessage(3), 10 * 1000);
    }

    //设置回调监听
    public final void setListener(AdsLoadListener lis) {
        // Held weakly so the manager does not keep the view alive; passing null leaves a reference
        // whose get() is null, so onTimestamp notifies no one.
        listener = new WeakReference<>(lis);
    }

    //解析刷新策略配置
    public final void updateStrategyConfig(String strategyConfig) {
        // An empty config leaves both the strategy and cacheHours unchanged.
        if (TextUtils.isEmpty(strategyConfig)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(strategyConfig);
            // A missing "strategy" field gives 1.
            refreshStrategy = object.optInt("strategy", 1);
            // Strategy 1 uses no alarm, so any repeating invalidation alarm is removed.
            if (refreshStrategy == 1) {
                //注销定时任务
                cancelInvalidAlarm();
            }
        } catch (JSONException e) {
            // Malformed JSON is logged here; the second parse below then fails on the same string
            // and only prints.
            LogUtil.error("AppRecommendItem", "updateStrategyConfig: ", e);
        }

        try {
            JSONObject object = new JSONObject(strategyConfig);
            // A config without "cache" keeps the current cacheHours.
            cacheHours = object.optLong("cache", cacheHours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取广告数据
    public final List<AdCard> getNativeAds() {
        if (mAds != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("getNativeAds isEmpty ").append(mAds.isEmpty());
        }

        // Returns the live list rather than a copy, so callers see later clear and addAll calls.
        return mAds;
    }

    //重置时间戳
    public final void resetRequestTime() {
        // The counter is reset together with the stamp, so the first callback for the new stamp
        // passes the == 1 test. Called from the view's onAdsLoaded, the new stamp also makes the
        // manager ignore any further callbacks of the finished request.
        callbackCount = 0;
        requestStartTime = System.currentTimeMillis();
    }

    //取消定时任务
    public final void cancelInvalidAlarm() {
        // Same action, request code 0 and flags 0 as the PendingIntent the card view schedules, so
        // the two match and cancel removes that alarm.
        Intent intent = new Intent();
        intent.setAction("poco_assistant.refresh_app_recommend_invalid");
        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);
    }

    //获取策略
    public final int getStrategy() {
        // Any other configured value is treated as 1; for example, "strategy": 5 returns 1.
        if (refreshStrategy == 1 || refreshStrategy == 2) {
            return refreshStrategy;
        }
        return 1;
    }

    //判断是否是定时刷新策略
    public final boolean isSecondStrategy() {
        return getStrategy() == 2;
    }

    /**
     * Invoked from onTimestamp once per accepted request.
     */
    public interface AdsLoadListener {
        void onAdsLoaded();
    }
}
