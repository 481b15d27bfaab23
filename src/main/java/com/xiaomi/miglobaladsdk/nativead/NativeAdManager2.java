/*
 * Runs one ad position's load across the ad networks listed in its remote config. requestAd passes
 * several gates (consent, the user ad switch, a 60-second reuse window), fetches and filters the
 * config, and then loadChildAds starts a limited number of network loaders in config order. Each
 * loader reports back through onLoadSuccess or onLoadFail, which record the outcome in
 * requestResults, post checkIfAllFinished and post issueNextTask so that a waiting config slot can
 * be started. checkIfAllFinished decides when enough ads exist or every network has answered, and
 * ends the request through notifyLoadResult, which sets isFinished, cancels the pending tasks and
 * the priority timer, and posts one success or failure callback to adListener. getAdList later
 * re-ranks the configs by bid price and collects ads from each loader in that order, while a
 * dislike recorded by onError blocks loading until its x-out window has passed.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.common.CollectionUtils2;
import com.miui.zeus.common.android.AndroidUtils;
import com.miui.zeus.logger.LogUtils;
import com.xiaomi.miglobaladsdk.AdExtras;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.ConfigItem;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.miglobaladsdk.banner.AdSize;
import com.xiaomi.miglobaladsdk.nativeloader.AdLoader;
import com.xiaomi.miglobaladsdk.nativeloader.NativeAdProvider;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.report.AdEvent2;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.RequestCache;
import com.xiaomi.utils.AdSwitchHelper;
import com.xiaomi.utils.DeviceInfoUtils2;
import com.xiaomi.utils.DeviceModelChecker;
import com.xiaomi.utils.Logger2;
import com.xiaomi.utils.ThreadUtils;
import com.xiaomi.utils.TimeoutTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the callback target of every loader it starts, because bindListeners points all three of
 * a loader's listeners at this instance.
 */
public class NativeAdManager2 implements AdLoader.LoadListener,
        INativeAd.AdLoadListener, INativeAd.AdErrorListener {
    /**
     * Context after AndroidUtils.getAppContext in the constructor; used to create loaders and to
     * open the x-out preferences.
     */
    final Context context;
    /**
     * Receives the request result from notifyLoadResult and the per-ad callbacks forwarded by
     * onLoaded, onClick and onError; each call is null-checked inside a posted runnable.
     */
    public NativeAdLoader.NativeAdLoadListener adListener;
    private final String posId;
    /**
     * Set by setLoadConfig and handed to each loader; its adCount decides how many ads a loader is
     * asked for.
     */
    private LoadConfigBean loadConfig;
    /**
     * Filtered config entries in priority order. Slot i in loadState and the index from
     * findConfigIndex both refer to positions in this list, and applyMiLoaderConfig re-sorts it.
     */
    private List<ConfigItem> configBeans;
    private boolean isPreload = false;
    /**
     * Ads wanted per request. A value above 1 selects the counting branch of checkIfAllFinished;
     * otherwise the first-success branch is used.
     */
    private int needLoadAdSize;
    /**
     * Scratch sum of ads held by loaders during one counting pass of checkIfAllFinished; it is
     * reset to 0 on each exit of that branch, so every pass recounts from zero.
     */
    private int allDspLoadAdSize;
    /**
     * Count passed to an extended listener's onLoadMore; notifyAdLoaded writes it before the
     * callback is posted.
     */
    int loadedIndex;
    /**
     * Set by onLoadSuccess to stop issueNextTask from starting more loaders; cleared when a new
     * config arrives.
     */
    boolean skipNextLoad = false;
    /**
     * True between requests. It starts true so the first doRequestAd is not mistaken for an
     * unfinished load, and it is volatile so runnables posted through ThreadUtils see the latest
     * value.
     */
    volatile boolean isFinished = true;
    /**
     * Number of loaders started at once, read from the first config's height with -1 replaced by a
     * default.
     */
    private int dspParallelismDegree;
    boolean isDisliked = false;
    /**
     * Opened only in onConfigLoaded, so until the first config arrives isXoutBlocked reports the
     * position as not blocked.
     */
    SharedPreferences xoutPrefs;
    SharedPreferences.Editor xoutPrefsEditor;
    /**
     * Priority-protection timer, started only when more than one loader is issued. While it runs
     * and has not timed out, checkIfAllFinished waits for networks that have not answered yet.
     */
    private TimeoutTask priorityTimer = null;
    private String triggerId; // trigger id of a single request
    /**
     * Network names removed from every incoming config before loading starts.
     */
    private List<String> disabledTypes = new ArrayList<>();
    /**
     * Keeps a loader per network name; obtainLoader creates or returns one, and failedPositions
     * lists networks to drop from the config.
     */
    protected NativeAdLoaderMap loaderRegistry = new NativeAdLoaderMap();
    /**
     * Per-network outcome of the current request, cleared at the start of loadChildAds.
     */
    private RequestResultTracker requestResults = new RequestResultTracker();
    /**
     * One Boolean per config slot, set once that slot has been claimed for loading.
     */
    private SlotFlagTracker loadState = new SlotFlagTracker();
    /**
     * Latest failure reason per network, sent as the text of the NO_FILL_REASON event.
     */
    private ConcurrentHashMap<String, String> failReasons = new ConcurrentHashMap<>();
    /**
     * Extras handed to each loader when it is issued.
     */
    private AdExtras adExtras = new AdExtras();
    /**
     * Holds the single banner size built from minWidth and minHeight.
     */
    private List<AdSize> bannerSizes = new ArrayList<>();
    private long loadStartTime = 0;
    /**
     * Default protection time in ms; loadChildAds replaces it with the first config's width before
     * starting the timer.
     */
    private int timeoutMs = 8000;
    /**
     * Epoch ms of the last dislike, persisted as XoutStartTime.
     */
    long xoutStartTime = 0;
    /**
     * Length of the x-out window; overwritten from the config's timeout and from the stored
     * XoutTime.
     */
    private long xoutTime = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Copies the active flag of the config issued most recently. While it is true,
     * checkIfAllFinished will not end the request from inside its scan loop; bidTimeoutTask clears
     * it.
     */
    boolean isBidding = false;

    /**
     * Starts the next unclaimed config slot after a loader answers; does nothing once the request
     * is finished or skipNextLoad is set.
     */
    private Runnable issueNextTask = new Runnable() {
        @Override
        public final void run() {
            if (!isFinished) {
                if (!skipNextLoad) {
                    issueToLoadNext();
                } else {
                    LogUtils.debug("NativeAdManagerInternal", "optimized skip issueNext");
                }
            }
        }
    };
    /**
     * Run by the priority timer when it expires. It clears isBidding and re-checks, so the scan
     * stops holding back success for bidding, and missing results are skipped instead of waited
     * for.
     */
    private Runnable bidTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            LogUtils.debug("NativeAdManagerInternal", "Bidding->wait time out for bidding,mIsBid=" + isBidding);
            isBidding = false;
            scheduleFinishCheck("timeout");
        }
    };

    /**
     * Clears this position's cached page-view time and request info, so the reporting in
     * reportPvTime starts from an empty state.
     */
    public NativeAdManager2(Context context, String posId) {
        context = AndroidUtils.getAppContext(context);
        this.context = context;
        this.posId = posId;
        RequestCache.getInstance().pvTimes.remove(posId);
        RequestCache.getInstance().requests.remove(posId);
    }

    /**
     * Chooses the request info RequestCache keeps for this position. With no page-view time
     * stored, or a stored time of 0, this request's start and trigger id are kept. A view earlier
     * than startTime stores null; otherwise the info is kept. Example: view at 1000 and start at
     * 1500 stores null; view at 2000 and start at 1500 keeps the info.
     */
    private void reportPvTime(long startTime, String triggerId) {
        LogUtils.debug("NativeAdManagerInternal",
                "processForReportPV： loadStartTime=" + startTime + ", triggerId=" + triggerId);
        RequestCache requestCache = RequestCache.getInstance();
        RequestCache.RequestInfo2 requestInfo = new RequestCache.RequestInfo2(startTime, triggerId);
        if (!requestCache.hasPvTime(posId)) {
            LogUtils.debug("NativeAdManagerInternal", "processForReportPV： pvMap don't contain key " + posId);
            requestCache.putRequest(posId, requestInfo);
            return;
        }

        long pvTime = requestCache.getPvTime(posId);
        LogUtils.debug("NativeAdManagerInternal", "processForReportPV： pvTime: " + pvTime);
        if (pvTime == 0) {
            requestCache.putRequest(posId, requestInfo);
            return;
        }

        if (pvTime < startTime) {
            LogUtils.debug("NativeAdManagerInternal", "processForReportPV： pv before loading");
            requestCache.putRequest(posId, null);
        } else {
            requestCache.putRequest(posId, requestInfo);
        }
    }

    /**
     * Writes a bid price into a config's builder. A null price, such as a network missing from the
     * price map, or a missing builder leaves the config unchanged.
     */
    private static void setBidPrice(Integer newEcpm, ConfigItem currentItem) {
        if (newEcpm == null) {
            return;
        }
        if (currentItem != null && currentItem.builder != null) {
            currentItem.builder.setEcpm(newEcpm);
        }
    }

    /**
     * True when slots 0 to hopeSize-1 have all been claimed; a hopeSize of 0 or less skips the
     * loop and returns true.
     */
    private boolean isAllLoaded(int hopeSize) {
        for (int i = 0; i < hopeSize; i++) {
            if (!loadState.isFlagSet(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes in place every config whose network equals type, ignoring case, and reports whether
     * any was removed. A null or empty list, or an empty type, removes nothing; for example, type
     * "abc" also removes entries named "ABC".
     */
    private static boolean removeBeansByDsp(List<ConfigItem> beans, String type) {
        boolean removed = false;
        if (beans == null || beans.isEmpty() || TextUtils.isEmpty(type)) {
            return false;
        }

        Iterator<ConfigItem> iterator = beans.iterator();
        while (iterator.hasNext()) {
            ConfigItem bean = iterator.next();
            if (bean != null && type.equalsIgnoreCase(bean.network)) {
                removed = true;
                iterator.remove();
            }
        }
        return removed;
    }

    /**
     * Needs a non-null config. Copies adCount into needLoadAdSize and derives loader extras:
     * is_banner is true for any non-zero minWidth, and a size list is built only when both
     * minimums are positive (320 and 50 give one 320x50 size). These and support_webview keep any
     * value already put, while the three app-id and activity extras are overwritten on every call.
     */
    public final void setLoadConfig(LoadConfigBean config) {
        loadConfig = config;
        needLoadAdSize = loadConfig.adCount;
        if (adExtras != null) {
            if (adExtras.getExtra("is_banner") == null) {
                adExtras.putExtra("is_banner", loadConfig.minWidth != 0);
            }
            if (adExtras.getExtra("banner_ad_sizes") == null
                    && loadConfig.minWidth > 0 && loadConfig.minHeight > 0) {
                AdSize bannerAdSize = new AdSize(loadConfig.minWidth, loadConfig.minHeight);
                bannerSizes.clear();
                bannerSizes.add(bannerAdSize);
                adExtras.putExtra("banner_ad_sizes", bannerSizes);
            }
            if (adExtras.getExtra("support_webview") == null) {
                adExtras.putExtra("support_webview", loadConfig.enabled);
            }
            adExtras.putExtra("unity_app_id", loadConfig.placementId);
            adExtras.putExtra("unity_launcher_activity", loadConfig.activity);
            adExtras.putExtra("ironSource_app_id", loadConfig.adUnitId);
        }
    }

    /**
     * Sends one report event tagged with the current trigger id and preload flag. num goes out as
     * the adsCnt value, and when requested the cost is the ms since loadStartTime.
     */
    private void reportAdEvent(String actionType, long num, boolean isContainCost) {
        AdEvent2.Builder adEvent = new AdEvent2.Builder();
        adEvent.event = actionType;
        adEvent = adEvent.setPreload(isPreload);
        adEvent.positionId = posId;
        adEvent.customKey = "adsCnt";
        adEvent.customValue = String.valueOf(num);
        adEvent.triggerId = triggerId;
        if (isContainCost) {
            adEvent.cost = System.currentTimeMillis() - loadStartTime;
        }
        AdReportHelper.reportEvent(adEvent.build());
    }

    /**
     * Ends the current request. isFinished is set first so any check or issue task already posted
     * returns without effect; then those tasks, the bidding timeout and the priority timer are
     * cancelled. On success an extended listener gets onLoadMore(loadedIndex) and any other
     * listener gets onLoadStart; on failure onLoadFailed receives the code.
     */
    private void notifyLoadResult(final boolean success, final int errorCode) {
        isFinished = true;
        ThreadUtils.cancel(checkFinishTask);
        ThreadUtils.cancel(bidTimeoutTask);
        ThreadUtils.cancel(issueNextTask);
        cancelPriorityTimer();
        ThreadUtils.post(new Runnable() {
            @Override
            public final void run() {
                if (adListener != null) {
                    if (success) {
                        if (adListener instanceof NativeAdLoader.ExtendedLoadListener) {
                            ((NativeAdLoader.ExtendedLoadListener) adListener).onLoadMore(loadedIndex);
                        } else {
                            adListener.onLoadStart();
                        }
                    } else {
                        adListener.onLoadFailed(errorCode);
                    }
                }
            }
        });
    }

    /**
     * Stores the delivered count before notifyLoadResult posts the callback that reads it, then
     * reports LOAD_SUCCESS with that count and the elapsed cost.
     */
    private void notifyAdLoaded(int adSize) {
        loadedIndex = adSize;
        logInfo("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyLoadResult(true, 0);
        reportAdEvent("LOAD_SUCCESS", adSize, true);
    }

    /**
     * Ends the request as failed. Callers pass 10001 when no config remains, 10002 after all
     * networks came back empty, 10005 when no loader started, 10013 for x-out and 10014 when the
     * ad switch is off.
     */
    private void notifyAdFailed(int errorCode) {
        logInfo("notifyAdFailed time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyLoadResult(false, errorCode);
    }

    /**
     * True only when every config network has a result entry and the scratch sum is positive; an
     * empty configBeans yields false. It is called from the counting branch while allDspLoadAdSize
     * still holds that pass's sum.
     */
    private boolean isAllDspLoaded() {
        boolean dspsAllFinished = false;
        for (ConfigItem bean : configBeans) {
            RequestResultTracker.Result result = requestResults.get(bean.network);
            if (result == null) {
                dspsAllFinished = false;
                break;
            } else {
                dspsAllFinished = true;
            }
        }

        return dspsAllFinished && allDspLoadAdSize > 0;
    }

    /**
     * True when countUnfilled reports no waiting slot and no registered loader of a configured
     * network still has done false. Networks without a loader are not waited for.
     */
    private boolean isNoPendingLoad() {
        boolean onLoading = false;
        if (loadState.countUnfilled() == 0) {
            Iterator<ConfigItem> iterator = configBeans.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().network;
                AdLoader loader = loaderRegistry.findLoader(name);
                if (loader != null && !loader.done) {
                    onLoading = true;
                    break;
                }
            }
        } else {
            onLoading = true;
        }

        return !onLoading;
    }

    /**
     * Success path for single-ad requests and for the final fallback. Unlike notifyAdLoaded, it
     * leaves loadedIndex unchanged and reports adsCnt 0.
     */
    private void notifyFirstAdLoaded() {
        logInfo("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyLoadResult(true, 0);
        reportAdEvent("LOAD_SUCCESS", 0, true);
    }

    /**
     * Reads the persisted dislike state. While disliked and the elapsed time is below xoutTime,
     * loading is blocked; once it is reached, the stored flag is cleared and loading is allowed.
     * Example: a 1,800,000 ms window and a dislike 600,000 ms ago blocks for another 1,200,000 ms.
     */
    private boolean isXoutBlocked() {
        if (xoutPrefs == null) {
            return false;
        }
        isDisliked = xoutPrefs.getBoolean("IsDisliked", false);
        LogUtils.debug("NativeAdManagerInternal", "Xout get mIsDisliked: " + isDisliked);
        if (isDisliked) {
            xoutStartTime = xoutPrefs.getLong("XoutStartTime", 0);
            xoutTime = xoutPrefs.getLong("XoutTime", xoutTime);

            // Holds the time elapsed since the dislike, not an end time.
            long xoutEndTime = System.currentTimeMillis() - xoutStartTime;
            if (xoutEndTime < xoutTime) {
                LogUtils.debug("NativeAdManagerInternal",
                        "Xout please try again after " + (xoutTime - xoutEndTime) + "ms");
                return true;
            } else {
                isDisliked = false;
                xoutPrefsEditor.putBoolean("IsDisliked", isDisliked);
                xoutPrefsEditor.commit();
                LogUtils.debug("NativeAdManagerInternal",
                        "Xout onTimeRunOut mIsDisliked: " + xoutPrefs.getBoolean("IsDisliked", false));
            }
        }

        return false;
    }

    private void logInfo(String msg) {
        LogUtils.debug("NativeAdManagerInternal", "posid[ " + posId + " ] ," + msg);
    }

    /**
     * Dropping the reference makes checkIfAllFinished treat the timer as absent and stop waiting
     * for missing results.
     */
    private void cancelPriorityTimer() {
        if (priorityTimer != null) {
            priorityTimer.cancelTimeout();
            priorityTimer = null;
        }
    }

    /**
     * Re-prices configs from the ads of the "mi" loader. The first ad's priority becomes the mi
     * config's ecpm when positive, and that ad's int extras give prices for other networks by
     * name. The list is then sorted by ConfigItem's ordering; with no mi loader, nothing is priced
     * or sorted.
     */
    private void applyMiLoaderConfig(int hopeSize) {
        NativeAdProvider miLoader = loaderRegistry.findLoader("mi");
        if (miLoader == null) {
            LogUtils.error("NativeAdManagerInternal", "MiLoader is null");
            return;
        }

        List<INativeAd> nativeAds = miLoader.getAds(hopeSize);
        int newEcpm = 0;
        Map<String, Integer> priceMap = null;
        if (nativeAds.size() > 0) {
            newEcpm = nativeAds.get(0).getPriority();
            priceMap = nativeAds.get(0).getIntExtras();
        }
        for (ConfigItem currentItem : configBeans) {
            // A mi entry whose price is 0 falls through to the price-map lookup below.
            if (currentItem.network.equalsIgnoreCase("mi") && newEcpm > 0) {
                setBidPrice(newEcpm, currentItem);
                continue;
            }

            if (priceMap != null && priceMap.size() > 0) {
                Integer price = priceMap.get(currentItem.network);
                setBidPrice(price, currentItem);
            }
        }

        // After this sort, indices from findConfigIndex refer to the new order, not to the slots
        // claimed during loading.
        Collections.sort(configBeans);
    }

    /**
     * Detaches adapter listeners from every registered loader, cancels the timer and drops this
     * position's pending config callbacks, then destroys each configured network's current ad. The
     * early return on an empty configBeans skips only that last step.
     */
    public void destroy() {
        NativeAdLoaderMap registry = this.loaderRegistry;
        for (Map.Entry<String, AdLoader> entry : registry.loaderMap.entrySet()) {
            String key = entry.getKey();
            AdLoader adLoader = registry.loaderMap.get(key);
            if (adLoader != null) {
                adLoader.adapter.removeAdapterListener();
            }
        }
        final String posId = this.posId;
        if (posId != null) {
            cancelPriorityTimer();
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager.pendingCallbacks != null && configManager.pendingCallbacks.size() > 0) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // scanning the shared list.
                Iterator<ConfigManager.PendingCallback> iterator = configManager.pendingCallbacks.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().adPosition.equals(posId)) {
                        LogUtils.info("ConfigRequest", "find and remove callback" + posId);
                        iterator.remove();
                    }
                }
            }
        }
        if (CollectionUtils2.isEmpty(configBeans)) {
            LogUtils.error("NativeAdManagerInternal", "ConfigBeans is empty");
            return;
        }

        for (ConfigItem currentItem : configBeans) {
            if (currentItem != null) {
                String network = currentItem.network;
                NativeAdProvider loader = loaderRegistry.findLoader(network);
                if (loader != null) {
                    INativeAd ssp = loader.getAd();
                    if (ssp != null) {
                        ssp.destroy();
                    }
                }
            }
        }
    }

    /**
     * Records the success. Once every slot before this network's index is claimed, it sets
     * skipNextLoad so no further loader starts; for example, a network at index 2 with slots 0 and
     * 1 claimed. An unknown network gets index -1, the loop is empty, and skipNextLoad is set.
     */
    @Override
    public void onLoadSuccess(String dsp, boolean useTemplate) {
        logInfo(dsp + " load success");
        requestResults.record(dsp, true, null);
        int index = findConfigIndex(dsp);
        if (isAllLoaded(index)) {
            skipNextLoad = true;
        }
        scheduleFinishCheck("ad loaded:" + dsp);
        ThreadUtils.post(issueNextTask);
    }

    /**
     * Keeps the reason for the no-fill report and records the failure, then posts the finish check
     * and the issue task so a waiting slot can replace this network. issueToLoadNext also calls it
     * with "10005" when no loader can be created.
     */
    @Override
    public final void onLoadFail(String dsp, String reason) {
        failReasons.put(dsp, reason);
        logInfo(dsp + " load fail: " + reason);
        requestResults.record(dsp, false, reason);
        scheduleFinishCheck("ad load fail: " + dsp);
        ThreadUtils.post(issueNextTask);
    }

    /**
     * Posting lets the current callback return first. Several checks may queue up; each one after
     * the finish exits at once because isFinished is set.
     */
    protected final void scheduleFinishCheck(String reason) {
        logInfo("async check if all finished --> " + reason);
        ThreadUtils.post(checkFinishTask);
    }

    /**
     * Position of the network in configBeans ignoring case, or -1 when it is absent.
     */
    protected final int findConfigIndex(String dsp) {
        for (int i = 0; i < configBeans.size(); i++) {
            ConfigItem miNativeAd2Model = configBeans.get(i);
            if (miNativeAd2Model.network.equalsIgnoreCase(dsp)) {
                return i;
            }
        }
        return -1;
    }

    private Runnable checkFinishTask = new Runnable() {
        @Override
        public final void run() {
            checkIfAllFinished();
        }
    };

    /**
     * Decides whether the request can end and returns at once when it already has. Configs are
     * scanned in priority order, and while the priority timer runs a missing result stops the
     * scan, so lower-ranked results cannot end the request before a higher-ranked network answers.
     */
    protected final void checkIfAllFinished() {
        LogUtils.debug("NativeAdManagerInternal", "check finish");
        if (isFinished) {
            LogUtils.warn("NativeAdManagerInternal", "already finished");
            return;
        }
        LogUtils.debug("NativeAdManagerInternal", "checkIfAllFinished needLoadAdSize: " + needLoadAdSize);

        boolean isHasAd = false;
        // Counting branch: loader ad counts are added in config order until the wanted number is
        // reached.
        if (needLoadAdSize > 1) {
            boolean metEnoughAds = false;
            Iterator<ConfigItem> iterator = configBeans.iterator();
            while (iterator.hasNext()) {
                String network = iterator.next().network;
                NativeAdProvider loader = loaderRegistry.findLoader(network);
                if (loader != null) {
                    allDspLoadAdSize += loader.getAdCount();
                }
                RequestResultTracker.Result result = requestResults.get(network);
                if (result == null) { // 数据未返回
                    // With no timer (only one loader started) or an expired one, a missing result
                    // is skipped rather than waited for.
                    if (priorityTimer == null || priorityTimer.timedOut) {
                        // pass
                    } else {
                        // 保护时间内还没有返回，直接跳出
                        LogUtils.debug("NativeAdManagerInternal", "Still have time, wait for " + network);
                        // Reset so the next pass does not add onto this partial sum.
                        allDspLoadAdSize = 0;
                        return;
                    }
                }
                LogUtils.info("NativeAdManagerInternal", network + " checkIfAllFinished allDspLoadAdSize: "
                        + allDspLoadAdSize + " needLoadAdSize: " + needLoadAdSize);
                // Example: 3 wanted, and loaders a and b hold 2 and 1, so the sum reaches 3 at b
                // and notifyAdLoaded(3) runs unless bidding.
                if (allDspLoadAdSize >= needLoadAdSize) {
                    if (!isBidding) {
                        LogUtils.info("NativeAdManagerInternal", "checkIfAllFinished meet condition1: EnoughAds");
                        notifyAdLoaded(needLoadAdSize);
                        metEnoughAds = true;
                        break;
                    }
                }
            }
            // When every network has answered but the sum stayed short, delivers what exists, such
            // as 2 of 3 wanted; this path ignores isBidding.
            if (isAllDspLoaded()) {
                if (!metEnoughAds) {
                    LogUtils.info("NativeAdManagerInternal", " checkIfAllFinished meet condition2: AllDspLoaded");
                    notifyAdLoaded(allDspLoadAdSize);
                }
            }
            allDspLoadAdSize = 0;
        } else {
            // Single-ad branch: the first successful network in order ends the request unless
            // bidding; while bidding, a success only sets isHasAd and the scan goes on.
            for (ConfigItem currentItem : configBeans) {
                LogUtils.info("NativeAdManagerInternal",
                        "checkIfAllFinished=>Bidding->mIsBid=" + isBidding + "&dsp=" + currentItem.network);
                RequestResultTracker.Result result = requestResults.get(currentItem.network);
                if (result == null) { // 数据未返回
                    if (priorityTimer == null || priorityTimer.timedOut)  {
                        // pass
                    } else {
                        // 保护时间内还没有返回，直接跳出
                        LogUtils.debug("NativeAdManagerInternal", "Still have time, wait for " + currentItem.network);
                        return;
                    }
                }
                if (result != null && result.success) {
                    if (!isBidding) {
                        LogUtils.info("NativeAdManagerInternal",
                                "checkIfAllFinished=>Bidding->notifyAdLoaded&dsp=" + currentItem.network);
                        notifyFirstAdLoaded();
                        isHasAd = true;
                        break;
                    }
                    isHasAd = true;
                }
            }
        }
        LogUtils.debug("NativeAdManagerInternal", "checkIfAllFinished->mIsFinished= " + isFinished);
        // Fallback when the scan did not end the request and nothing is still loading. Any success
        // seen delivers; otherwise it fails with 10002 and reports the collected failReasons as
        // NO_FILL_REASON.
        if (!isFinished && isNoPendingLoad()) {
            if (isHasAd) {
                LogUtils.info("NativeAdManagerInternal", "checkIfAllFinished=>all dsp finish load ad,Bidding->notifyAdLoaded&" +
                        "isHasAd=" + isHasAd);
                notifyFirstAdLoaded();
            } else if (allDspLoadAdSize > 0) {
                notifyFirstAdLoaded();
            } else {
                notifyAdFailed(10002);
                LogUtils.error("NativeAdManagerInternal",
                        "posid[ " + posId + " ] ," + "NoFillReason: " + failReasons.toString());
                AdEvent2.Builder adEvent = new AdEvent2.Builder();
                adEvent.event = "NO_FILL_REASON";
                adEvent = adEvent.setPreload(isPreload);
                adEvent.positionId = posId;
                adEvent.triggerId = triggerId;
                adEvent.reason = failReasons.toString();
                AdReportHelper.reportEvent(adEvent.build());
            }
        }
    }

    /**
     * Forwards the ad on a posted runnable to the listener's onAdRemoved.
     */
    @Override
    public final void onLoaded(final INativeAd ad) {
        ThreadUtils.post(new Runnable() {
            @Override
            public final void run() {
                if (adListener != null) {
                    adListener.onAdRemoved(ad);
                }
            }
        });
    }

    /**
     * Forwards the ad on a posted runnable to the listener's onAdLoaded.
     */
    @Override
    public final void onClick(final INativeAd ad) {
        ThreadUtils.post(new Runnable() {
            @Override
            public final void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Forwards the error, then records a dislike by committing isDisliked and the current time as
     * XoutStartTime. isXoutBlocked then blocks this position until xoutTime passes; nothing is
     * recorded when no listener is set.
     */
    @Override
    public final void onError(final INativeAd ad, final int errorCode) {
        ThreadUtils.post(new Runnable() {
            @Override
            public final void run() {
                if (adListener != null) {
                    adListener.onAdError(ad, errorCode);
                    isDisliked = true;
                    xoutStartTime = System.currentTimeMillis();
                    xoutPrefsEditor.putBoolean("IsDisliked", isDisliked);
                    xoutPrefsEditor.putLong("XoutStartTime", xoutStartTime);
                    xoutPrefsEditor.commit();
                    LogUtils.debug("NativeAdManagerInternal", "Xout onAdDisliked mIsDisliked: "
                            + xoutPrefs.getBoolean("IsDisliked", false)
                            + ", mXoutStartTime: " + xoutPrefs.getLong("XoutStartTime", 0));
                }
            }
        });
    }

    /**
     * Stored on adExtras, which is handed to each loader when issueToLoadNext starts it.
     */
    public final void setExtraObject(Object extraObject) {
        if (adExtras != null) {
            adExtras.setExtraObject(extraObject);
        }
    }

    /**
     * Set values reach loaders issued afterwards; doRequestAd clears except_packages at the start
     * of every request.
     */
    public final void putExtra(String key, Object value) {
        if (adExtras != null) {
            adExtras.putExtra(key, value);
        }
    }

    /**
     * Claims the first unclaimed slot and starts its loader. If that slot cannot load (a protected
     * device with an enabled config, or no loader), the scan moves to the next unclaimed slot.
     * Returns true once one loader has started; returns false when the request is finished or no
     * slot is left.
     */
    private boolean issueToLoadNext() {
        logInfo("issueToLoadNext index waiting : " + loadState.countUnfilled() + " ," +
                "config size: " + configBeans.size());
        if (isFinished) {
            return false;
        }

        boolean indexLegal = false;
        for (int configIndex = 0; configIndex < configBeans.size(); configIndex++) {
            if (loadState.isFlagSet(configIndex)) {
                continue;
            }
            indexLegal = true;
            boolean success = false;
            // A slot is claimed only if it exists both in configBeans and in the flag list;
            // otherwise it stays unclaimed and the scan continues.
            if (configIndex >= 0 && configIndex < configBeans.size()) {
                SlotFlagTracker tracker = loadState;
                if (configIndex >= 0 && configIndex < tracker.flags.size()) {
                    tracker.flags.set(configIndex, Boolean.TRUE);
                    success = true;
                }
            }

            if (success) {
                ConfigItem requestBean = configBeans.get(configIndex);
                LogUtils.debug("NativeAdManagerInternal", "device= " + Build.DEVICE);
                boolean issued;
                // The skipped slot stays claimed, so it is not retried, and it gets no entry in
                // requestResults.
                if (DeviceModelChecker.isBerylliumOrE10Device() && requestBean.enabled) {
                    LogUtils.error("NativeAdManagerInternal",
                            "High-end model protection don't need load ad " + requestBean.network);
                    issued = false;
                } else {
                    String currentDsp = requestBean.network;
                    // isBidding follows whichever config was issued last.
                    isBidding = requestBean.active;
                    logInfo("to load " + currentDsp + "&Bidding->mIsBid=" + isBidding);
                    if (!TextUtils.isEmpty(currentDsp)) {
                        // The placeholder entry marks the network as started; starting it again
                        // only logs.
                        if (requestResults.results.containsKey(currentDsp)) {
                            LogUtils.error("RequestResultLogger", currentDsp + " has begin load");
                        } else {
                            LogUtils.debug("RequestResultLogger", "begin load " + currentDsp + " to result map");
                            requestResults.results.put(currentDsp, new RequestResultTracker.Result());
                        }
                    }
                    AdLoader adLoader = loaderRegistry.obtainLoader(context, requestBean);
                    if (adLoader != null) {
                        if (adExtras != null) {
                            adLoader.extras = adExtras;
                        }
                        adLoader.loadConfig = loadConfig;
                        bindListeners(adLoader);
                        bindConfigInfo(adLoader, currentDsp, requestBean);
                        // The loader is asked for adCount ads when that is above 1, otherwise for
                        // one ad.
                        if (adLoader.loadConfig != null && adLoader.loadConfig.adCount > 1) {
                            adLoader.load(adLoader.loadConfig.adCount);
                        } else {
                            adLoader.load(1);
                        }
                        logInfo("requestBean->load ad= " + requestBean.network);
                        issued = true;
                    } else {
                        // Handled like any network failure, so the scan moves on and the finish
                        // check still runs.
                        onLoadFail(currentDsp, "10005");
                        issued = false;
                    }
                }
                if (!issued) {
                    indexLegal = false;
                }
            } else {
                indexLegal = false;
            }
            if (indexLegal) {
                break;
            }
        }

        if (!indexLegal) {
            LogUtils.debug("NativeAdManagerInternal", "the load index is last one,remove no callback task");
        }
        return indexLegal;
    }

    /**
     * Routes the loader's load, per-ad and error callbacks back to this manager.
     */
    private void bindListeners(AdLoader adLoader) {
        adLoader.loadListener = this;
        adLoader.nativeListener = this;
        adLoader.callbackListener = this;
    }

    /**
     * index is the network's slot at issue time; triggerId ties the loader's reports to this
     * request.
     */
    private void bindConfigInfo(AdLoader adLoader, String network, ConfigItem requestBean) {
        adLoader.index = findConfigIndex(network);
        adLoader.triggerId = triggerId;
        adLoader.placementId = requestBean.placementId;
        adLoader.isPreload = isPreload;
    }

    /**
     * Public entry; any Throwable from doRequestAd is logged and not rethrown.
     */
    public void requestAd(boolean isPreload) {
        try {
            doRequestAd(isPreload);
        } catch (Throwable e) {
            LogUtils.error("NativeAdManagerInternal", "RequestAd error", e);
        }
    }

    /**
     * Gates run in a fixed order: consent, ad switch, config refresh, the reuse window, and only
     * then a new trigger id and config fetch.
     */
    public final void doRequestAd(boolean isPreload) {
        logInfo("requestAd isPreload: " + isPreload);
        if (adExtras != null) {
            adExtras.putExtra("except_packages", null);
        }

        // Returns without any listener callback.
        if (!DeviceInfoUtils2.isAdPersonalizationAllowed(MiAdManager.getContext())) {
            Logger2.info("MIADSDK", "requestAd failed->Personalized ad is disabled in eu region");
            return;
        }
        // Refreshes an expired switch state before reading it below.
        if (AdSwitchHelper.isExpired()) {
            LogUtils.debug("NativeAdManagerInternal", "AdSwitch expired: new query from remote");
            AdSwitchHelper.refresh(context);
        }
        // The NO_FILL_REASON event here carries the previous trigger id, because the new one is
        // generated further down.
        if (AdSwitchHelper.isAdClosed()) {
            LogUtils.error("NativeAdManagerInternal", "requestAd failed->The ad switch is turned off by the user");
            notifyAdFailed(10014);
            failReasons.put("adSwitch", "adUsersClose");
            AdEvent2.Builder adEvent = new AdEvent2.Builder();
            adEvent.event = "NO_FILL_REASON";
            adEvent.positionId = posId;
            adEvent.triggerId = triggerId;
            adEvent.reason = failReasons.toString();
            AdReportHelper.reportEvent(adEvent.build());
            return;
        }

        ConfigManager.getInstance().refreshConfigIfNeeded();

        // Example: a call 20 s after an unfinished load is dropped and that load's result is
        // reused; a call at 61 s starts a new request.
        long loadDura = System.currentTimeMillis() - loadStartTime;
        if (!isFinished && loadDura < 60 * 1000) {
            LogUtils.debug("NativeAdManagerInternal", "wait and reuse for last result");
            return;
        }
        triggerId = DeviceInfoUtils2.generateUuid();
        logInfo("requestAd mTriggerId: " + triggerId);

        reportAdEvent("LOAD_AD", 0, false);

        this.isPreload = isPreload;
        // Cleared before the config fetch, so a second call within 60 s waits for this one.
        isFinished = false;
        loadStartTime = System.currentTimeMillis();
        LogUtils.debug("NativeAdManagerInternal", "reportCost： loadStartTime=" + loadStartTime);
        reportPvTime(loadStartTime, triggerId);
        ConfigManager.getInstance().getConfig(posId, new ConfigManager.ConfigCallback() {
            @Override
            public final void onConfigLoaded(String positionId, final List<ConfigItem> beans) {
                if (context != null) {
                    xoutPrefs = context.getSharedPreferences("X-out_" + positionId, Context.MODE_PRIVATE);
                    if (xoutPrefs == null) {
                        return;
                    }

                    xoutPrefsEditor = xoutPrefs.edit();

                    // The received list is filtered in place, and the same list becomes
                    // configBeans.
                    if (beans != null && !beans.isEmpty()) {
                        // Iterates over an array copy of disabledTypes rather than the list
                        // itself.
                        String[] types = new String[disabledTypes.size()];
                        disabledTypes.toArray(types);
                        for (String type : types) {
                            boolean found = removeBeansByDsp(beans, type);
                            LogUtils.info("NativeAdManagerInternal",
                                    "disable type: " + type + " ,posid: " + posId + " ,remove: " + found);
                        }
                        if (beans.isEmpty()) {
                            LogUtils.error("NativeAdManagerInternal", "the posid: " + posId + " no config ," +
                                    "may be has closed or remove invalid beans");
                            notifyAdFailed(10001);
                            return;
                        }

                        // The registry is updated first; the networks in failedPositions are then
                        // removed from the config.
                        loaderRegistry.updateConfigs(context, beans);

                        for (String dsp : loaderRegistry.failedPositions) {
                            boolean result = removeBeansByDsp(beans, dsp);
                            LogUtils.debug("NativeAdManagerInternal", "filter invalid " + dsp + " ,remove: " + result);
                        }
                        skipNextLoad = false;
                        configBeans = beans;
                        if (!configBeans.isEmpty()) {
                            // Converts the first config's timeout from minutes to ms; a timeout of
                            // 30 gives 1,800,000.
                            xoutTime = configBeans.get(0).timeout * 60L * 1000L;
                            xoutPrefsEditor.putLong("XoutTime", xoutTime);
                            xoutPrefsEditor.commit();
                            LogUtils.debug("NativeAdManagerInternal",
                                    "Xout get mXoutTime: " + xoutPrefs.getLong("XoutTime", xoutTime));
                        }
                        // Checked after the window is refreshed from the config, and it fails the
                        // request with 10013 before any loader starts.
                        if (isXoutBlocked()) {
                            notifyAdFailed(10013);
                            LogUtils.debug("NativeAdManagerInternal", "Ad failed to load due to Xout!");
                            return;
                        }
                        loadChildAds();
                    } else {
                        LogUtils.error("NativeAdManagerInternal",
                                "the posid: " + posId + " no config, may be has closed");
                        notifyAdFailed(10001);
                    }
                }
            }
        });
    }

    /**
     * Resets the results and creates one unclaimed slot per config. The first config's height sets
     * how many loaders start at once, with -1 meaning 1 for preload and 3 otherwise. Example: 5
     * configs and height -1 start 3 loaders, or 1 when preloading, and a height of 0 starts none
     * and fails with 10005.
     */
    private void loadChildAds() {
        requestResults.results.clear();
        loadState.expectedSize = configBeans.size();
        loadState.flags.clear();
        for (int i = 0; i < loadState.expectedSize; i++) {
            loadState.flags.add(Boolean.FALSE);
        }

        int issueCount = 0;
        if (configBeans != null && !configBeans.isEmpty()) {
            dspParallelismDegree = configBeans.get(0).height;
            if (isPreload) {
                if (dspParallelismDegree == -1) {
                    dspParallelismDegree = 1;
                }
                logInfo("mIsPreload= " + isPreload + " ,mDspParallelismDegree= " + dspParallelismDegree
                        + "; mConfigBeans.size()" +configBeans.size());
                issueCount = Math.min(configBeans.size(), dspParallelismDegree);
            } else {
                if (dspParallelismDegree == -1) {
                    dspParallelismDegree = 3;
                }
                logInfo("mIsPreload= " + isPreload + " ,mDspParallelismDegree= " + dspParallelismDegree
                        + "; mConfigBeans.size()" +configBeans.size());
                issueCount = Math.min(configBeans.size(), dspParallelismDegree);
            }
        }
        logInfo("is preload: " + isPreload + " ,load size: " + issueCount);

        boolean loaderIssued = false;
        for (int i = 0; i < issueCount; i++) {
            boolean issued = issueToLoadNext();
            if (issued) {
                loaderIssued = true;
            }
        }

        // Every slot that was tried was skipped or had no loader.
        if (!loaderIssued) {
            LogUtils.debug("NativeAdManagerInternal", "loadChildAds no-loader was issued");
            notifyAdFailed(10005);
            return;
        }

        // With a single loader there is nothing to rank, so no protection timer is started.
        if (issueCount > 1) {
            priorityTimer = new TimeoutTask(bidTimeoutTask, "PriorityProtectionTimer");
            if (configBeans.size() > 0) {
                timeoutMs = configBeans.get(0).width;
                logInfo("loadChildAds->0timeout= " + timeoutMs);
            }
            logInfo("loadChildAds->timeout= " + timeoutMs);
            priorityTimer.startTimer(timeoutMs);
        }
    }

    /**
     * Returns up to hopeSize ads. While x-out blocks, it returns an empty list without reporting;
     * for invalid input it reports GET_AD with 0. Otherwise it re-prices and sorts configs, then
     * takes ads from each loader in order.
     */
    public final List<INativeAd> getAdList(int hopeSize) {
        List<INativeAd> adList = new ArrayList<>();
        try {
            logInfo("getAdList");
            if (isXoutBlocked()) {
                return adList;
            }
            if (hopeSize <= 0 || configBeans == null || configBeans.isEmpty()
                    || loaderRegistry == null) {
                reportAdEvent("GET_AD", 0, false);
                return adList;
            }
            applyMiLoaderConfig(hopeSize);
            for (ConfigItem currentItem : configBeans) {
                LogUtils.info("NativeAdManagerInternal",
                        "dsp=" + currentItem.network + "&" + "weight=" + currentItem.ecpm);
                NativeAdProvider loader = loaderRegistry.findLoader(currentItem.network);
                if (loader == null) {
                    continue;
                }
                // Asks only for the remaining count and passes the list collected so far; for
                // example, with hopeSize 3 and two ads from the first loader, the next is asked
                // for 1.
                List<INativeAd> loadAds = loader.loadMoreAds(hopeSize - adList.size(), adList);
                if (!loadAds.isEmpty()) {
                    adList.addAll(loadAds);
                    logInfo("from adapter: " +currentItem.network +" ,get ad size: " + loadAds.size());
                }
                logInfo("this adList size= " + adList.size());
                if (adList.size() >= hopeSize) {
                    break;
                }
            }
            reportAdEvent("GET_AD", adList.size(), false);
        } catch (Throwable e) {
            LogUtils.error("NativeAdManagerInternal", "GetAdList error", e);
        }
        return adList;
    }
}
