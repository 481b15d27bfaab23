/*
 * Loads native ads for one tag id on a background executor and reports the outcome to a listener
 * through the UI handler. Each load call records the excluded packages and then starts a
 * background task. That task checks the ad switch and the network, posts a clear of the ad list,
 * and asks NativeAdServer for a response built by buildAdRequest. It then posts either an error or
 * the list of wrapped NativeAd objects back to the UI handler. After construction the ad list and
 * the loaded flag change only inside those posted tasks. Call setListener before loading, because
 * the success path stores nothing when no listener is set.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.AdSwitchUtils;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteClientFactory;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.util.AsyncExecutors;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    private static final String TAG = "NativeAdManager";

    /**
     * Smallest batch size: loadAd always requests this many ads, and the three-argument
     * constructor raises smaller sizes to it.
     */
    private static final int SINGLE_AD_SIZE = 1;

    /**
     * Batch size used by loadAds, never below 1: an adSize of 0 or -3 becomes 1, while 5 stays 5.
     */
    private final int mRequestAdSize;

    // parameters
    final Context mContext;

    final String mTagId;

    /**
     * Overwritten by each load call before its background task starts, and copied into the request
     * by buildAdRequest.
     */
    private String mExceptPackages;

    // flag to indicate ads from server loaded
    boolean mAdsLoaded = false;

    // ads loaded from server
    List<NativeAd> mNativeAds;

    /**
     * May be null; errors are then dropped, and a successful response leaves mNativeAds and
     * mAdsLoaded untouched.
     */
    AdManagerListener mListener;

    /**
     * Throws IllegalArgumentException for a null context or a null or empty tag id.
     */
    public NativeAdManager(Context context, String tagId) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        mContext = context;
        mTagId = tagId;
        mRequestAdSize = SINGLE_AD_SIZE;
        mNativeAds = new ArrayList<NativeAd>(mRequestAdSize);
    }

    /**
     * Same checks as the single-ad constructor, with adSize clamped to at least SINGLE_AD_SIZE.
     */
    public NativeAdManager(Context context, String tagId, int adSize) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        mContext = context;
        mTagId = tagId;
        mRequestAdSize = Math.max(SINGLE_AD_SIZE, adSize);
        mNativeAds = new ArrayList<NativeAd>(mRequestAdSize);
    }

    // build AdRequest from nativeAdManager
    final AdRequest buildAdRequest(int adSize) {
        // Packs the tag id, the count for this call and the latest excluded packages into the
        // request that NativeAdServer serialises.
        AdRequest request = new AdRequest();
        request.tagId = mTagId;
        request.adCount = adSize;
        request.exceptPackages = mExceptPackages;
        return request;
    }

    // load ads according to Ad Request Size
    private void loadAdWithAdSize(final int adSize, String exceptPackage) {
        mExceptPackages = exceptPackage;
        AsyncExecutors.executor.execute(new ThrowableCaughtRunnable(TAG, "load ads") {
            @Override
            public void execute() {
                try {
                    // The ad switch is checked before the network; each failure posts one error
                    // and ends the task without touching the list.
                    if (AdSwitchUtils.isAdSwitchOff(mContext)) {
                        postAdErrorOnMainThread(NativeAdError.USERS_CLOSE);
                        Logger2.error(TAG, "Ad are shut down by adSwitch");
                        return;
                    }

                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        postAdErrorOnMainThread(NativeAdError.NETWORK_ERROR);
                        Logger2.error(TAG, "Network is not accessible !");
                        return;
                    }

                    // The clear is posted rather than done here, so the list changes only on the
                    // UI handler's thread, and it runs before the later posted result. While a
                    // reload is in progress, isAdsLoaded returns false but getAdsList still
                    // returns the emptied list.
                    GlobalHolder.getUIHandler().post(new ThrowableCaughtRunnable(TAG, "clear ads") {
                        @Override
                        public void execute() {
                            mNativeAds.clear();
                        }
                    });
                    // Blocking request on this background thread; the String from
                    // RemoteClientFactory.create() is the URL the server posts to.
                    NativeAdServer server = new NativeAdServer(RemoteClientFactory.create());
                    Result2<NativeAdResponse> result = server.requestNativeAd(mContext, buildAdRequest(adSize));
                    // A missing result or value becomes SERVER_ERROR, posted only if a listener is
                    // set at this moment.
                    if (result == null || result.value == null) {
                        if (mListener != null) {
                            postAdErrorOnMainThread(NativeAdError.SERVER_ERROR);
                        }
                        Logger2.error(TAG, "No ad Response from server !");
                        return;
                    }

                    final List<NativeAdInfo> adData = result.value.getAdData();
                    // This task already runs on the UI handler, so NO_FILL for a null or empty
                    // list is delivered directly, not posted.
                    GlobalHolder.getUIHandler().post(new ThrowableCaughtRunnable(TAG, "load ad") {
                        @Override
                        public void execute() {
                            if (CollectionUtils2.isEmpty(adData)) {
                                if (mListener != null) {
                                    mListener.onAdError(NativeAdError.NO_FILL);
                                }
                                Logger2.error(TAG, "No ads from server !");
                                return;
                            }

                            // Each NativeAdInfo becomes one NativeAd with the same tag id: three
                            // infos leave three entries and set mAdsLoaded to true.
                            if (!CollectionUtils2.isEmpty(adData) && mListener != null) {
                                mNativeAds.clear();
                                for (NativeAdInfo adInfo : adData) {
                                    NativeAd nativeAd = new NativeAd(mContext, mTagId);
                                    nativeAd.setLoadedAdInfo(adInfo);
                                    mNativeAds.add(nativeAd);
                                }
                                mAdsLoaded = true;
                                mListener.onAdsLoaded();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the checks, from building the request or from the call
                    // itself is reported as INTERNAL_ERROR.
                    postAdErrorOnMainThread(NativeAdError.INTERNAL_ERROR);
                    Logger2.error(TAG, "connect exception:", e);
                }
            }
        });
    }

    /**
     * The listener is read when the posted task runs, not at posting time, so it can be set or
     * cleared in between.
     */
    final void postAdErrorOnMainThread(final NativeAdError nativeAdError) {
        GlobalHolder.getUIHandler().post(new ThrowableCaughtRunnable(TAG, "post error") {
            @Override
            public void execute() {
                if (mListener != null) {
                    mListener.onAdError(nativeAdError);
                }
            }
        });
    }

    public List<NativeAd> getAdsList() {
        // Null until the first successful load; after that, the same list object, which later
        // loads clear and refill.
        return mAdsLoaded ? mNativeAds : null;
    }

    public int getRequestAdsSize() {
        // Counts the ads actually received, which can be fewer than the number requested.
        return CollectionUtils2.isEmpty(mNativeAds) ? 0 : mNativeAds.size();
    }

    public boolean isAdsLoaded() {
        // False before any success and also while a reload has emptied the list.
        return mAdsLoaded && !CollectionUtils2.isEmpty(mNativeAds);
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(String exceptPackages) {
        // Ignores mRequestAdSize and always asks for one ad.
        loadAdWithAdSize(SINGLE_AD_SIZE, exceptPackages);
    }

    public void loadAds() {
        loadAds(null);
    }

    public void loadAds(String exceptPackages) {
        // Asks for the size fixed at construction, which is 1 for the two-argument constructor.
        loadAdWithAdSize(mRequestAdSize, exceptPackages);
    }

    public void setListener(AdManagerListener listener) {
        mListener = listener;
    }

}
