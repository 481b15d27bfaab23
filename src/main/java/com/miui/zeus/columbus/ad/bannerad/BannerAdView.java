/*
 * Hosts one banner ad in a FrameLayout. loadAd checks the tag id and size settings, clears the old
 * content and starts LoadAdThrowableCaughtRunnable on the IO executor.
 * PostUiThrowableCaughtRunnable then uses isBannerAd, isRequestSize and isRequestType to pick an
 * ad. Depending on mIsWebSupported, that ad is drawn either as two downloaded images or as MRAID
 * markup in a web view. Both paths end in setAdContentView, which sizes the child and starts an
 * ImpressionTracker; impressions and clicks go to the listener and to doTrack, and background
 * errors reach the listener through the UI handler.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.msa.internal.adjump.AdInfoBean;
import com.miui.msa.internal.adjump.AdJumpHandlerUtils;
import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.ad.mraid.MraidController;
import com.miui.zeus.columbus.ad.mraid.MraidErrorCode;
import com.miui.zeus.columbus.ad.mraid.MraidWebView;
import com.miui.zeus.columbus.ad.mraid.PlacementType;
import com.miui.zeus.columbus.ad.nativead.AdEvent;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.AsyncExecutors;
import com.miui.zeus.columbus.util.AnalyticsTracker;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.Logger2;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BannerAdView extends FrameLayout implements IBannerAd {
    private static final String TAG = "BannerAdView";
    /**
     * Values sent in the "isPre" analytics parameter, chosen by whether the host package is
     * pre-installed.
     */
    private static final int IS_PRE_INSTALL = 1;
    private static final int NOT_PRE_INSTALL = 0;
    /**
     * Sent as mraidver only when web views are allowed; otherwise the request leaves mraidver
     * unset.
     */
    private static final String MRAID_VERSION = "2";
    /**
     * Template id prefixes accepted by isBannerAd; an ad whose template starts with neither is
     * skipped.
     */
    private static final String BANNER_TEMPLATED = "17.";
    private static final String WEB_BANNER_TEMPLATED = "19.";
    /**
     * A landing page starting with this character is treated as inline MRAID markup for a web
     * view, not as a URL to open.
     */
    private static final String WEBVIEW_TAG = "<";
    private static final String DSP_COLOR = "#B5B5B5";
    /**
     * Application context resolved once in the constructor; all child views and the MRAID
     * controller are built with it rather than the inflating context.
     */
    final Context mAppContext;
    /**
     * Each request asks for exactly one ad.
     */
    private static final int SINGLE_AD_SIZE = 1;
    private boolean mIsDirectAccess;
    BannerAdListener mAdListener;
    private String mTagId;
    private AdSize mAdSize;
    private List<AdSize> mAdSizeList = new ArrayList<>();
    /**
     * Selects which size setting isRequestSize and loadAd use; setAdSize clears it and
     * setAdSizeList sets it, so the last of the two calls wins.
     */
    private boolean mIsMuitipleSize = false;
    /**
     * Handed unchanged to every ImpressionTracker; this class never reassigns either threshold.
     */
    private int mImpressionMinVisibleDips = Integer.MIN_VALUE;
    private int mImpressionMinVisibleMs = Integer.MIN_VALUE;
    /**
     * Package-private so PostUiThrowableCaughtRunnable can store the chosen ad here before a
     * render path is started.
     */
    BannerAdInfo mBannerAdInfo;
    /**
     * Becomes true only when the listener is told the ad loaded and is reset by loadAd; it gates
     * impressions, getAdTagId and getAdPassback.
     */
    boolean mAdLoaded;
    /**
     * Defaults to true; decides which render path runs and which landing pages isRequestType
     * accepts, so it must be set before loadAd.
     */
    boolean mIsWebSupported = true;
    Bitmap mContentBitmap;
    Bitmap mDspBitmap;
    ImageView mContentImage;
    ImageView mDspImage;
    RelativeLayout mImageBannerView;
    private MraidController mMraidController;
    /**
     * Makes the ImpressionTracker report at most once per loaded ad; PostUiThrowableCaughtRunnable
     * sets it back to false before each render.
     */
    boolean mImpressioned;
    private ImpressionTracker mVisibilityTracker;
    private volatile boolean mRenderErrored = false;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        mAppContext = AppUtils.getApplicationContext(context);
    }

    /**
     * Converts dp to pixels with the display density and truncates; for example 45 dp at density
     * 1.5 gives 67.5, returned as 67.
     */
    private static int asIntPixels(int dipValue, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Called by the load runnable on the IO thread, so it reads only plain fields.
     */
    final AdRequest buildAdRequest() {
        AdRequest request = new AdRequest();
        request.tagId = mTagId;
        request.adCount = SINGLE_AD_SIZE;
        if (mIsWebSupported) {
            request.mraidver = MRAID_VERSION;
        }
        return request;
    }

    /**
     * create none webview Banner
     */
    final void createNoneWebBanner() {
        // Runs on the work executor because both downloads block; only the view changes and
        // listener calls are posted to the UI handler.
        Logger2.info(TAG, "createNoneWebView Banner");
        String contentUrl = mBannerAdInfo.getAdCoverImageUrl();
        String dspUrl = mBannerAdInfo.getDspBrand();
        // Both images are required; the error is posted because this method is off the main
        // thread.
        if (contentUrl == null || dspUrl == null) {
            Logger2.error(TAG, "contentUrl and dspUrl should not be null!");
            postAdErrorOnMainThread(BannerAdError.LACK_URL);
            return;
        }
        // The views are built here but only filled and attached inside the posted runnable.
        mImageBannerView = new RelativeLayout(mAppContext);
        mContentImage = new ImageView(mAppContext);
        mDspImage = new ImageView(mAppContext);
        mDspImage.setBackgroundColor(Color.parseColor(DSP_COLOR));
        // -1 is MATCH_PARENT, so the content image fills the layout and the brand image overlays
        // its bottom-left corner.
        mImageBannerView.addView(mContentImage, -1, -1);
        // These are raw pixel sizes, since LayoutParams takes pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(60, 45);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDspImage.setLayoutParams(params);
        mImageBannerView.addView(mDspImage);
        // The two requests run one after the other with blocking execute calls, content first,
        // then the brand image.
        OkHttpClient client = new OkHttpClient();
        Request contentRequest = new Request.Builder().url(contentUrl).method("GET", null).build();
        Request dspRequest = new Request.Builder().url(dspUrl).method("GET", null).build();
        Call dspCall = client.newCall(dspRequest);
        Call contentCall = client.newCall(contentRequest);
        Response contentResponse = null;
        Response dspResponse = null;
        try {
            contentResponse = contentCall.execute();
            dspResponse = dspCall.execute();
            // Ends the load with DOWNLOAD_ERROR; the finally block still closes any bodies that
            // were opened.
            if (contentResponse.body() == null || dspResponse == null) {
                postAdErrorOnMainThread(BannerAdError.DOWNLOAD_ERROR);
                return;
            }
            mContentBitmap = BitmapFactory.decodeStream(contentResponse.body().byteStream());
            mDspBitmap = BitmapFactory.decodeStream(dspResponse.body().byteStream());
            // Bitmaps are decoded on this background thread, while installing them and the click
            // handler must happen on the UI thread.
            GlobalHolder.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mContentImage.setImageBitmap(mContentBitmap);
                    mDspImage.setImageBitmap(mDspBitmap);
                    mImageBannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // The landing page becomes the hijack URL because handleClickAction
                            // opens whatever getHiJackUrl returns.
                            mBannerAdInfo.setHiJackUrl(mBannerAdInfo.getLandingPageUrl());
                            if (mAdListener != null) {
                                mAdListener.onAdClicked();
                            }
                            handleClickAction(mBannerAdInfo, null);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // The ad is only marked loaded and attached when a listener is set; with no
                    // listener the downloaded banner is not shown.
                    if (mAdListener != null) {
                        mAdLoaded = true;
                        mAdListener.onAdLoaded(mBannerAdInfo.getWidth(), mBannerAdInfo.getHeight());
                        setAdContentView(mImageBannerView);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            postAdErrorOnMainThread(BannerAdError.DOWNLOAD_ERROR);
        } finally {
            if (contentResponse != null && contentResponse.body() != null) {
                contentResponse.body().close();
            }
            if (dspResponse != null && dspResponse.body() != null) {
                dspResponse.body().close();
            }
        }
    }

    /**
     * create webview banner
     */
    final void createWebBanner() {
        // Called on the UI thread; the landing page field carries the markup itself, and
        // non-markup content only logs, with no listener callback.
        String landingPage = mBannerAdInfo.getLandingPageUrl();
        if (landingPage.startsWith(WEBVIEW_TAG)) {
            Logger2.info(TAG, "create mraid WebView Banner");
            createWebBanner(mBannerAdInfo.getLandingPageUrl());
        } else {
            Logger2.error(TAG, "Web Banner TemplateError" + mBannerAdInfo.getTemplate());
        }
    }

    private void createWebBanner(String webViewContent) {
        // loadAd destroys and clears the controller before each request, so in practice every load
        // builds a fresh one here.
        if (mMraidController == null) {
            mMraidController = new MraidController(mAppContext, PlacementType.INLINE);
        }

        // Maps MRAID lifecycle events onto the banner listener and the click and view tracking.
        mMraidController.setMraidListener(new MraidController.MraidListener() {
            @Override
            public void onLoaded(View view) {
                // Same completion step as the image path: mark loaded, report the ad's size, then
                // attach the web view.
                if (mAdListener != null) {
                    mAdLoaded = true;
                    mAdListener.onAdLoaded(mBannerAdInfo.getWidth(), mBannerAdInfo.getHeight());
                    setAdContentView(view);
                }
            }

            @Override
            public void onFailedToLoad() {
                if (mAdListener != null) {
                    mAdListener.onAdError(BannerAdError.DOWNLOAD_ERROR);
                }
            }

            @Override
            public void onExpand() {
                Logger2.info(TAG, "onExpand");
            }

            @Override
            public void onOpen() {
                Logger2.info(TAG, "onOpen");
                // Opening counts as a click, so a type 1 event is tracked here, separately from
                // handleClickAction.
                doTrack(event(1), null);
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onClose() {
                Logger2.info(TAG, "onClose");
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }

            @Override
            public void onResize(boolean toOriginalSize) {
                Logger2.info(TAG, "onResize");
            }

            @Override
            public void onRenderProcessGone(MraidErrorCode errorCode) {
                Logger2.info(TAG, "onRenderProcessGone:" + errorCode);
            }

            @Override
            public void onJump(String landingPage) {
                Logger2.info(TAG, "onJump");
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                // The URL from the creative becomes the hijack URL, and handleClickAction opens it
                // and tracks another type 1 event once the jump succeeds.
                mBannerAdInfo.setHiJackUrl(landingPage);
                handleClickAction(mBannerAdInfo, null);
            }
        });
        // Visibility changes drive the MRAID viewable state; unlike the ImpressionTracker path
        // this callback does not check mImpressioned, so each change to visible reports an
        // impression and a view event, and each change to hidden reports onAdClosed.
        mMraidController.fillContent(webViewContent, new MraidWebView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                Logger2.debug(TAG, "onVisibilityChanged:" + isVisible);
                if (mMraidController != null) {
                    mMraidController.setViewable(isVisible);
                }
                if (mAdListener != null) {
                    if (isVisible) {
                        mAdListener.onLoggingImpression();
                        doTrack(event(0), null);
                    } else {
                        mAdListener.onAdClosed();
                    }
                }
            }
        });
    }

    /**
     * Type 0 is tracked with the ad's view monitor URLs and type 1 with its click monitor URLs;
     * for example event(1) with click monitors [a, b] adds both, and any other type adds none.
     */
    final void doTrack(AdEvent adEvent, ClickAreaInfo clickAreaInfo) {
        if (adEvent == null) {
            Logger2.error(TAG, "doTrack event is null");
            return;
        }
        Logger2.debug(TAG, "bannerAd try Track: " + adEvent.name());
        if (mBannerAdInfo == null) {
            Logger2.error(TAG, "doTrack bannerAdInfo is null");
            return;
        }
        List<String> trackList = null;
        if (adEvent.mType == 0 && !CollectionUtils2.isEmpty(mBannerAdInfo.getViewMonitorUrls())) {
            trackList = mBannerAdInfo.getViewMonitorUrls();
        } else if (adEvent.mType == 1 && !CollectionUtils2.isEmpty(mBannerAdInfo.getClickMonitorUrls())) {
            trackList = mBannerAdInfo.getClickMonitorUrls();
        }
        AdAction action = Actions.newAdAction("nativeAd", adEvent.name());
        if (trackList != null && trackList.size() > 0) {
            // A failure here posts ANALYTICS_ERROR to the listener, but the event is still sent
            // without the monitors.
            try {
                action.addAdMonitor(trackList);
            } catch (Throwable t) {
                postAdErrorOnMainThread(BannerAdError.ANALYTICS_ERROR);
                Logger2.error(TAG, "adAction.addAdMonitor(monitors) error", t);
            }
        }
        action.addParam("v", "v1.0");
        action.addParam("e", adEvent.name());
        // getAdTagId and getAdPassback both return null until the ad is loaded, so events sent
        // earlier carry null values.
        action.addParam("tagId", getAdTagId());
        action.addParam("t", System.currentTimeMillis());
        action.addParam("ile", AppUtils.getInstallLocation(mAppContext));
        action.addParam("isPre", AppUtils.isPreInstall(mAppContext.getPackageName()) ? IS_PRE_INSTALL : NOT_PRE_INSTALL);
        action.addParam("ex", getAdPassback());
        if (clickAreaInfo != null) {
            action.addParam("aarea", clickAreaInfo.toString());
        }
        // The staging flag only changes the analytics event name, not the parameters.
        String productionEventName = SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging" : "systemadsolution_globalnative";
        AnalyticsTracker.track(productionEventName, action);
        Logger2.debug(TAG, "bannerAd Track success : " + adEvent.name());
    }

    /**
     * Captures the ad that is current at call time; doTrack chooses monitor URLs from the event's
     * mType.
     */
    final AdEvent event(int adEventType) {
        return new AdEvent(adEventType, mBannerAdInfo);
    }

    /**
     * The ad's own dp size wins when both sides are positive, e.g. 320x50 dp at density 3 gives
     * 960x150 px, centered; otherwise the requested mAdSize converts to pixels itself.
     */
    private LayoutParams getAdLayoutParams(BannerAdInfo bannerAdInfo) {
        // 返回的尺寸单位为 dp
        Integer width = bannerAdInfo.getWidth();
        Integer height = bannerAdInfo.getHeight();
        if (width != null && height != null && width > 0 && height > 0) {
            width = asIntPixels(width, mAppContext);
            height = asIntPixels(height, mAppContext);
            return new LayoutParams(width, height, Gravity.CENTER);
        }
        return new LayoutParams(mAdSize.getWidthInPixels(mAppContext), mAdSize.getHeightInPixels(mAppContext), Gravity.CENTER);
    }

    /**
     * The jump runs on the IO executor and reads the hijack URL, so callers must set it first; the
     * click is tracked only if handleJumpAction returns without throwing.
     */
    final void handleClickAction(final BannerAdInfo bannerAdInfo, final ClickAreaInfo clickAreaInfo) {
        AsyncExecutors.ioExecutor.execute(new ThrowableCaughtRunnable(TAG, "handleClickAction") {
            @Override
            public void execute() {
                try {
                    AdJumpHandlerUtils.handleJumpAction(mAppContext, new AdInfoBean.Builder()
                            .setLandingPageUrl(bannerAdInfo.getHiJackUrl())
                            .setDownloadPackageName(bannerAdInfo.getDownloadPackageName())
                            .setDspName(bannerAdInfo.getDspName())
                            .setAdId(bannerAdInfo.getId())
                            .setTargetType(bannerAdInfo.getTargetType())
                            .build(), bannerAdInfo.getAdJumpControl());
                    doTrack(event(1), clickAreaInfo);
                } catch (Exception e) {
                    Logger2.error(TAG, "handleClickAction e : ", e);
                }
            }
        });
    }

    /**
     * Accepts only template ids that start with one of the two banner prefixes; null info or a
     * null template is rejected.
     */
    final boolean isBannerAd(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            Logger2.error(TAG, "BannerAdInfo is null");
            return false;
        }
        String templateId = bannerAdInfo.getTemplate();
        if (templateId == null) {
            Logger2.error(TAG, "templateId is null");
            return false;
        }
        if (!templateId.startsWith(BANNER_TEMPLATED) && !templateId.startsWith(WEB_BANNER_TEMPLATED)) {
            Logger2.error(TAG, "templateId is not banner:" + templateId);
            return false;
        }
        return true;
    }

    /**
     * Compares the response size with the requested size, both in the same units; e.g. a request
     * of 320x50 accepts a 320x50 response and rejects 300x250, and any non-positive dimension
     * fails first.
     */
    final boolean isRequestSize(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            Logger2.error(TAG, "BannerAdInfo is null");
            return false;
        }
        int width = bannerAdInfo.getWidth();
        int height = bannerAdInfo.getHeight();
        Logger2.info(TAG, "response Size: width * height = " + width + "*" + height);

        boolean sizeMatched = false;
        if (width <= 0) {
            Logger2.error(TAG, "width is < 0");
            return sizeMatched;
        }
        if (height <= 0) {
            Logger2.error(TAG, "height is < 0");
            return sizeMatched;
        }
        // In list mode, the first list entry with the same width and height is a match; an empty
        // list matches nothing.
        if (mIsMuitipleSize) {
            for (AdSize adSize : mAdSizeList) {
                int adSizeW = adSize.getWidth();
                int adSizeH = adSize.getHeight();
                if (adSizeW == width && adSizeH == height) {
                    sizeMatched = true;
                    return sizeMatched;
                }
            }
            Logger2.error(TAG, "Ad Sizes not matched!");
            return sizeMatched;
        } else {
            if (mAdSize == null) {
                Logger2.error(TAG, "mAdSize is null");
                return sizeMatched;
            }
            int adSizeW = mAdSize.getWidth();
            int adSizeH = mAdSize.getHeight();
            if (adSizeW == width && adSizeH == height) {
                sizeMatched = true;
                return sizeMatched;
            }
            Logger2.info(TAG, "request Size: width * height = " + adSizeW + "*" + adSizeH + "\n"
                    + "response Size: width * height = " + width + "*" + height);
            return sizeMatched;

        }
    }

    /**
     * The landing page kind must agree with mIsWebSupported: when it is true only markup starting
     * with "<" passes, and when it is false only other values pass.
     */
    final boolean isRequestType(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            Logger2.error(TAG, "BannerAdInfo is null");
            return false;
        }
        String landingPage = bannerAdInfo.getLandingPageUrl();
        if (landingPage == null) {
            Logger2.error(TAG, "landingPage is null");
            return false;
        }
        if (mIsWebSupported && landingPage.startsWith(WEBVIEW_TAG)) {
            Logger2.info(TAG, "web banner matched");
            return true;
        } else if (!mIsWebSupported && !landingPage.startsWith(WEBVIEW_TAG)) {
            Logger2.info(TAG, "no web banner matched");
            return true;
        }
        Logger2.error(TAG, "Ad Type not Matched");
        return false;
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so after destroy clears
     * it the error is dropped.
     */
    final void postAdErrorOnMainThread(final BannerAdError error) {
        GlobalHolder.getUIHandler().post(new ThrowableCaughtRunnable(TAG, "post error") {
            @Override
            public void execute() {
                if (mAdListener != null) {
                    mAdListener.onAdError(error);
                }
            }
        });
    }

    /**
     * Replaces any earlier tracker so only one watches the view; the impression is reported only
     * once per load, and only after the ad is marked loaded.
     */
    private void registerViewForInteraction(View impressionView, View contentView) {
        try {
            if (mVisibilityTracker != null) {
                mVisibilityTracker.destroy();
            }
            mVisibilityTracker = new ImpressionTracker(mAppContext, impressionView, contentView,
                    mImpressionMinVisibleDips, mImpressionMinVisibleMs);
            mVisibilityTracker.setImpressionListener(new ImpressionTracker.ImpressionListener() {
                @Override
                public void onImpression() {
                    if (!mImpressioned && mAdLoaded && mAdListener != null) {
                        mAdListener.onLoggingImpression();
                        doTrack(event(0), null);
                        mImpressioned = true;
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error(TAG, "registerViewForInteraction e :", e);
            // A failure building the tracker tears down the whole banner, including its listener
            // and controller.
            destroy();
        }
    }

    /**
     * Clears earlier children so the container holds exactly one ad view; this container is the
     * view whose visibility counts for impressions.
     */
    final void setAdContentView(View view) {
        Logger2.info(TAG, "setAdContentView");
        this.removeAllViews();
        LayoutParams params = getAdLayoutParams(mBannerAdInfo);
        this.addView(view, params);
        registerViewForInteraction(this, view);
    }

    final void setIsImpressioned(boolean isImpressioned) {
        mImpressioned = isImpressioned;
    }

    /**
     * Nulling the listener turns later posted errors and callbacks into no-ops.
     */
    @Override
    public void destroy() {
        Logger2.info(TAG, "destroy");
        if (mVisibilityTracker != null) {
            mVisibilityTracker.destroy();
            mVisibilityTracker = null;
        }
        removeAllViews();
        mAdListener = null;
        if (mMraidController != null) {
            mMraidController.destroy();
        }
    }

    /**
     * Returns null until isAdLoaded is true.
     */
    public String getAdPassback() {
        if (!isAdLoaded()) {
            return null;
        }
        return mBannerAdInfo.getAdPassBack();
    }

    @Override
    public String getAdTagId() {
        if (mAdLoaded) {
            return mTagId;
        }
        return null;
    }

    public boolean isAdLoaded() {
        return mBannerAdInfo != null && mAdLoaded;
    }

    /**
     * Size and tag checks report synchronously on the caller's thread, and only when a listener is
     * set.
     */
    @Override
    public void loadAd() {
        if (mTagId == null && mAdListener != null) {
            Logger2.error(TAG, "placeId cannot be null");
            mAdListener.onAdError(BannerAdError.NO_PLACEID);
            return;
        }
        if (mIsMuitipleSize && mAdSizeList.size() == 0 && mAdListener != null) {
            mAdListener.onAdError(BannerAdError.NO_ADSIZE);
            Logger2.error(TAG, "AdSizeList cannot be zero");
            return;
        }
        if (!mIsMuitipleSize && mAdSize == null && mAdListener != null) {
            mAdListener.onAdError(BannerAdError.NO_ADSIZE);
            Logger2.error(TAG, "AdSize cannot be null");
            return;
        }
        // Old content, the loaded flag and the MRAID controller are reset before the background
        // request starts.
        removeAllViews();
        mAdLoaded = false;
        if (mMraidController != null) {
            mMraidController.destroy();
            mMraidController = null;
        }
        // The runnable keeps only a weak reference to this view, so a pending load does not keep
        // it alive.
        AsyncExecutors.ioExecutor.execute(new LoadAdThrowableCaughtRunnable(mAppContext, this, mIsDirectAccess));
    }

    public void setAdEventListener(BannerAdListener adEventListener) {
        this.mAdListener = adEventListener;
    }

    /**
     * Single-size mode; a later setAdSizeList call switches back to list mode.
     */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        Logger2.info(TAG, "request Size: width * height = " + adSize.getWidth() + "*" + adSize.getHeight());
        mIsMuitipleSize = false;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setAdSizeList(List<AdSize> adSizeList) {
        mAdSizeList = adSizeList;
        mIsMuitipleSize = true;
    }

    /**
     * In direct-access mode the load runnable holds no strong reference to this view while the
     * network request is in flight.
     */
    public void setDirectAccess(boolean directAccess) {
        this.mIsDirectAccess = directAccess;
    }

    public void setPlaceId(String tagId) {
        if (tagId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        mTagId = tagId;
    }

    /**
     * Affects the request's mraidver, isRequestType and the render path, so it must be set before
     * loadAd.
     */
    public void setWebViewAllowed(boolean isWebSupported) {
        mIsWebSupported = isWebSupported;
    }
}
