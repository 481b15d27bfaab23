/*
 * Public handle for one native ad: loadAd fetches an ad on a background executor, and the result
 * and errors come back to the AdListener on the UI handler. registerViewForInteraction wires click
 * and touch listeners and schedules a delayed impression check. State lives in package-private
 * fields shared with the helper runnables: mAdLoaded and mNativeAdInfo together gate the getters
 * and clicks, and mImpressioned makes the VIEW event fire at most once per instance. Clicks and
 * impressions both end in doTrack, which sends an analytics action with the monitor URLs for that
 * event type.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.DspWeightConfig;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.AnalyticsTracker;
import com.miui.zeus.columbus.util.AsyncExecutors;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.Config;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.ViewUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;

import java.util.List;

public class NativeAd implements INativeAd {
    private static final int IS_PRE_INSTALL = 1;
    private static final int NOT_PRE_INSTALL = 0;
    private static final int SINGLE_AD_SIZE = 1;
    private static final String TAG = "NativeAd";
    AdListener mAdListener;
    boolean mAdLoaded;
    // 入参
    private String mExceptPackages;
    /**
     * The pending delayed impression check; non-null means one is already posted, so repeated
     * registrations do not stack checks.
     */
    private ImpressionRunnable mImpressionRunnable;
    /**
     * Set once the VIEW event is queued and never cleared, so impressions are counted at most once
     * per instance.
     */
    boolean mImpressioned;
    NativeAdInfo mNativeAdInfo;
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    private String mTagId;
    final Context mContext;

    public NativeAd(Context context, String tagId) {
        if (context == null)
            throw new IllegalArgumentException("context can not be null");
        if (tagId == null)
            throw new IllegalArgumentException("tagId can not be null");

        mContext = AppUtils.getApplicationContext(context);
        mTagId = tagId;
    }

    /**
     * Always asks for one ad; the except-packages string is whatever the last loadAd call passed,
     * possibly null.
     */
    final AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();
        adRequest.tagId = mTagId;
        adRequest.adCount = 1;
        adRequest.exceptPackages = mExceptPackages;
        return adRequest;
    }

    final void doTrack(AdEvent adEvent, ClickAreaInfo clickAreaInfo) {
        if ((mNativeAdInfo == null) || (adEvent == null)) {
            return;
        }
        List<String> monitorUrls = null;
        // Type 0 is VIEW; each event type uses its own monitor URL list, and an empty list means
        // the action goes out with no monitors.
        if ((adEvent.mType == 0) && (!CollectionUtils2.isEmpty(mNativeAdInfo.getViewMonitorUrls()))) {
            monitorUrls = mNativeAdInfo.getViewMonitorUrls();
        } else if ((adEvent.mType == AdEvent.TYPE_CLICK) && (!CollectionUtils2.isEmpty(mNativeAdInfo.getClickMonitorUrls()))) {
            monitorUrls = mNativeAdInfo.getClickMonitorUrls();
        }

        AdAction adAction = Actions.newAdAction("nativeAd", adEvent.name());
        if (monitorUrls != null && monitorUrls.size() > 0) {
            try {
                adAction.addAdMonitor(monitorUrls);
            } catch (Throwable th) {
                // A failure attaching monitors is reported to the listener as ANALYTICS_ERROR, but
                // the action is still sent.
                postAdErrorOnMainThread(NativeAdError.ANALYTICS_ERROR);
                Logger2.error(TAG, "adAction.addAdMonitor(monitors) error", th);
            }
        }

        // isPre is 1 when the host package is pre-installed, else 0; tagId and ex come from the
        // getters and so are null when the ad is not loaded.
        adAction.addParam("v", "v1.0")
                .addParam("e", adEvent.name())
                .addParam("tagId", getAdTagId())
                .addParam("t", System.currentTimeMillis())
                .addParam("ile", AppUtils.getInstallLocation(mContext))
                .addParam("isPre", AppUtils.isPreInstall(mContext.getPackageName()) ? IS_PRE_INSTALL : NOT_PRE_INSTALL)
                .addParam("ex", getAdPassback());

        if (clickAreaInfo != null) {
            adAction.addParam("aarea", clickAreaInfo.toString());
        }

        // USE_STAGING selects the staging config key for the tracker.
        String configKey = SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging" : "systemadsolution_globalnative";
        AnalyticsTracker.track(configKey, adAction);
        Logger2.info(TAG, "Track success : " + adEvent.name());
    }

    final AdEvent event(int type) {
        return new AdEvent(type, mNativeAdInfo);
    }

    /**
     * Runs the jump and the click tracking off the UI thread.
     */
    final void handleClickAction(NativeAdInfo nativeAdInfo, ClickAreaInfo clickAreaInfo) {
        AsyncExecutors.executor.execute(new HandleClickRunnable(this, TAG, "handleClickAction", nativeAdInfo, clickAreaInfo));
    }

    /**
     * A view counts as displayed only if it has a parent, alpha above 0.9 and passes
     * ViewUtils.isViewVisible with 0.5; for example, alpha 0.8 fails whatever the visibility.
     */
    private boolean isConformingDisplay(View adView) {
        return (adView != null) && (adView.getParent() != null) &&
                adView.getAlpha() > 0.9f &&
                ViewUtils.isViewVisible(adView, 0.5f);
    }

    final void postAdErrorOnMainThread(NativeAdError nativeAdError) {
        GlobalHolder.getUIHandler().post(new PostErrorRunnable(this, TAG, "post error", nativeAdError));
    }

    private void startImpressionMonitor(View adView) {
        if (mImpressioned) {
            Logger2.error(TAG, "already impressioned");
            return;
        }

        if (adView == null) {
            Logger2.error(TAG, "view is null");
            return;
        }

        // Only one check is posted at a time; while one is pending, later registrations keep the
        // first view.
        if (mImpressionRunnable == null) {
            mImpressionRunnable = new ImpressionRunnable(this, TAG, "LoggingImpression Runnable", adView) {
                @Override
                public void execute() {
                    // Once this check has run, a later registration schedules a new one.
                    mImpressionRunnable = null;
                    super.execute();
                }
            };
            // Posted on the UI handler after Config.IMPRESSION_DELAY; unregisterView removes it if
            // it is still pending.
            GlobalHolder.getUIHandler().postDelayed(mImpressionRunnable, Config.IMPRESSION_DELAY);
        }
    }

    /**
     * Synchronized so two callers cannot both pass the mImpressioned check and send two VIEW
     * events.
     */
    final synchronized void tryImpression(View adView) {
        if (mImpressioned)
            return;

        // An impression needs a loaded ad, a conforming view and the screen on; a missing
        // PowerManager counts as screen off.
        PowerManager powerManager = (PowerManager) mContext.getSystemService("power");
        boolean screenOn = (powerManager != null) && (powerManager.isScreenOn());
        if ((!mAdLoaded) || (!isConformingDisplay(adView)) || !screenOn) {
            return;
        }

        if (mAdListener != null) {
            mAdListener.onLoggingImpression(this);
        }
        AsyncExecutors.executor.execute(new TrackViewRunnable(this, TAG, "Impression Runnable"));
        // Set here even though the tracking task runs later, so a retry cannot queue a second VIEW
        // event.
        mImpressioned = true;
        Logger2.info(TAG, "AD impression");
    }

    @Override
    public void destroy() {
        // Clearing the listener means errors or results posted afterwards reach no one;
        // mImpressioned and the loaded ad are kept.
        mAdListener = null;
        unregisterView();
        mOnPreDrawListener = null;
        setAdEventListener(null);
    }

    public String getAdBody() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdBody();
    }

    public String getAdBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdBrand();
    }

    public String getAdCallToAction() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdCallToAction();
    }

    public String getAdCoverImageUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdCoverImageUrl();
    }

    public String getAdIconUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdIconUrl();
    }

    public String getAdPassback() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdPassBack();
    }

    public double getAdStarRating() {
        if (!isAdLoaded()) {
            return 0.0;
        }
        return mNativeAdInfo.getAdStarRating();
    }

    /**
     * Unlike the other getters, this checks only mAdLoaded, not mNativeAdInfo.
     */
    @Override
    public String getAdTagId() {
        if (mAdLoaded) {
            return mTagId;
        }
        return null;
    }

    public String getAdTitle() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getAdTitle();
    }

    public String getDownloadPackageName() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getDownloadPackageName();
    }

    public String getDspBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getDspBrand();
    }

    public List<DspWeightConfig> getDspWeight() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getDspWeight();
    }

    public String getSponsored() {
        if (!isAdLoaded()) {
            return null;
        }
        return mNativeAdInfo.getSponsored();
    }

    public int getWeight() {
        if (!isAdLoaded()) {
            return 0;
        }
        return mNativeAdInfo.getWeight();
    }

    /**
     * An unloaded ad reports as expired, so callers can use this alone to decide whether to show
     * it.
     */
    public boolean hasExpired() {
        return (!isAdLoaded()) || (mNativeAdInfo.hasExpired());
    }

    public boolean isAdLoaded() {
        return (mNativeAdInfo != null) && (mAdLoaded);
    }

    public boolean isDownloadApp() {
        return isAdLoaded() && (mNativeAdInfo.isDownLoadApp());
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    /**
     * Each call submits a new request; the stored except-packages value is read later, when the
     * background task builds the request.
     */
    public void loadAd(String exceptPackages) {
        mExceptPackages = exceptPackages;
        AsyncExecutors.executor.execute(new LoadAdRunnable(this, TAG, "load ad"));
    }

    /**
     * Clicks anywhere on adView go through ClickListener; a null adView throws at
     * setOnClickListener, which is caught, logged and followed by unregisterView.
     */
    public void registerViewForInteraction(View adView) {
        try {
            ClickAreaInfo clickAreaInfo = new ClickAreaInfo();
            adView.setOnClickListener(new ClickListener(this, clickAreaInfo));
            adView.setOnTouchListener(new AreaTouchListener(this, clickAreaInfo, mContext));
            startImpressionMonitor(adView);
        } catch (Exception e) {
            Logger2.error(TAG, "registerViewForInteraction e :", e);
            unregisterView();
        }
    }

    /**
     * Here adView only drives the impression check; clicks are wired on each view in list, each
     * with its own ClickAreaInfo. A null list still starts impression monitoring.
     */
    public void registerViewForInteraction(View adView, List<View> list) {
        try {
            if (adView == null) {
                Logger2.error(TAG, "You must provide a content view !");
                return;
            }

            if (list != null) {
                for (View view : list) {
                    ClickAreaInfo clickAreaInfo = new ClickAreaInfo();
                    view.setOnClickListener(new AreaClickListener(this, clickAreaInfo));
                    view.setOnTouchListener(new AreaTouchListener(this, clickAreaInfo, mContext));
                }
            }

            startImpressionMonitor(adView);
        } catch (Exception e) {
            Logger2.error(TAG, "registerViewForInteraction e :", e);
            unregisterView();
        }
    }

    public void setAdEventListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Marks the ad loaded with the given info directly, without a network load.
     */
    void setLoadedAdInfo(NativeAdInfo nativeAdInfo) {
        mAdLoaded = true;
        mNativeAdInfo = nativeAdInfo;
    }

    /**
     * Cancels only a pending impression check; click and touch listeners stay on the views.
     */
    public void unregisterView() {
        if (mImpressionRunnable != null) {
            GlobalHolder.getUIHandler().removeCallbacks(mImpressionRunnable);
            mImpressionRunnable = null;
        }
        Logger2.info(TAG, "UnregisterView");
    }
}
