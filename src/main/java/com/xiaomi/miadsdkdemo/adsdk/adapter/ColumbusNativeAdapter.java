/*
 * Loads native ads from the Columbus SDK for the mediation layer and reports each outcome through
 * the base adapter's notifyNativeAdLoaded and notifyNativeAdFailed. loadNativeAd reads the
 * placement id and an optional load_size from the extras. A size above 1 goes through a
 * NativeAdManager, whose listener wraps each loaded ad in a ColumbusNativeAd. Otherwise a single
 * NativeAd is loaded, with a ColumbusNativeAd acting as its own event listener. Each load call
 * overwrites the context, extras and placement id fields, and the inner classes call back into the
 * outer adapter to report.
 */
package com.xiaomi.miadsdkdemo.adsdk.adapter;

import android.content.Context;
import android.view.View;

import com.miui.zeus.columbus.ad.nativead.AdListener;
import com.miui.zeus.columbus.ad.nativead.AdManagerListener;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.ad.nativead.NativeAdManager;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.AbstractNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "ColumbusNativeAdAdapter";
    private Context mContext;
    private Map<String, Object> mExtras;
    private String mPlacementId;

    @Override
    public long getDefaultCacheTime() {
        // 40 minutes in milliseconds: 40 * 60 * 1000 = 2,400,000, computed in int and widened to
        // long on return, well inside int range.
        return 40 * 60 * 1000;
    }

    @Override
    public String getAdKeyType() {
        return "mi";
    }

    @Override
    public int getReportRes(String resString) {
        return 0;
    }

    @Override
    public String getReportPkgName(String resString) {
        return "mi";
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        mContext = context;
        mExtras = extras;

        // Invalid extras report code "10009" and return before any SDK object is created, but
        // mContext and mExtras have already been overwritten.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed("10009");
            return;
        }

        // This cast runs outside the try block below, so a non-String placementid throws
        // ClassCastException to the caller instead of being reported as a load failure.
        mPlacementId = (String)mExtras.get("placementid");
        // Defaults to one ad. load_size takes effect only when its value is an Integer, since the
        // cast unboxes it. A value of another type, or null, throws inside the try and is ignored,
        // leaving 1.
        int adsSize = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                adsSize = (int)mExtras.get("load_size");
            } catch (Exception e) { // ignored
            }
        }
        try {
            // For example, load_size 3 requests three ads through the manager, while 1, 0 or a
            // negative value take the single-ad path.
            if (adsSize > 1) {
                NativeAdManagerListener adManagerLoadListener = new NativeAdManagerListener();
                MLog.debug(TAG, "loadNativeAd: " + adsSize);
                // The listener keeps the manager reference so onAdsLoaded can read the results
                // back from it.
                adManagerLoadListener.adManager = new NativeAdManager(mContext, mPlacementId, adsSize);
                adManagerLoadListener.adManager.setListener(adManagerLoadListener);
                adManagerLoadListener.adManager.loadAds();
            } else {
                ColumbusNativeAd  columbusNativeAd = new ColumbusNativeAd();
                MLog.warn(TAG, "Zeus-Columbus: mPlacementId:" + mPlacementId);
                columbusNativeAd.nativeAd = new NativeAd(mContext, mPlacementId);
                // The wrapper listens to its own ad, so its onAdLoaded and onAdError report
                // straight to this adapter.
                columbusNativeAd.nativeAd.setAdEventListener(columbusNativeAd);
                columbusNativeAd.nativeAd.loadAd();
            }
        } catch (Exception e) {
            // Any exception thrown while building or starting a load is reported as a failure
            // instead of reaching the caller.
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.error(TAG, "Load error", e);
        }
    }

    /**
     * Wraps one Columbus NativeAd as the mediation layer's AbstractNativeAd and also receives that
     * ad's SDK events.
     */
    final class ColumbusNativeAd extends AbstractNativeAd implements AdListener {
        NativeAd nativeAd;

        public ColumbusNativeAd() {
        }

        /**
         * Used on the manager path, where the ad is already loaded: its fields are filled at once
         * and the listener is attached for later events. A null or unloaded ad leaves all fields
         * empty.
         */
        public ColumbusNativeAd(NativeAd ad) {
            this.nativeAd = ad;
            if(nativeAd != null && nativeAd.isAdLoaded()) {
                nativeAd.setAdEventListener(this);
                fillFromAd(ad);
            }
        }

        @Override
        public String getAdId() {
            return "mi";
        }

        @Override
        public boolean isVisibleIn(View view) {
            // A null view returns false without registering anything. Otherwise the view is handed
            // to the SDK for interaction tracking.
            if (view == null) {
                return false;
            }
            nativeAd.registerViewForInteraction(view);
            return true;
        }

        @Override
        public void destroy() {
            // Undoes the registration made in isVisibleIn. This requires nativeAd to be non-null.
            nativeAd.unregisterView();
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            if (loadListener != null) {
                loadListener.onLoaded(this);
            }
        }

        @Override
        public void onAdError(NativeAdError nativeAdError) {
            MLog.warn(TAG, "Zeus-Columbus error code:" + String.valueOf(nativeAdError.getErrorCode()) + ", Zeus-Columbus error msg:" + nativeAdError.getErrorMessage());
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(nativeAdError.getErrorCode()));
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            // A callback for a different ad instance, or for an ad that reports it is not loaded,
            // is turned into a "response is null" failure.
            if (!this.nativeAd.equals(nativeAd) || !this.nativeAd.isAdLoaded()) {
                ColumbusNativeAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }
            MLog.info(TAG, "onAdLoaded");
            fillFromAd(nativeAd);
            ColumbusNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        private void fillFromAd(NativeAd nativeAd) {
            title = nativeAd.getAdTitle();
            description = nativeAd.getDownloadPackageName();
            advertiser = nativeAd.getAdBody();
            iconUrl = nativeAd.getAdCoverImageUrl();
            coverUrl = nativeAd.getAdIconUrl();
            body = nativeAd.getAdCallToAction();
            callToAction = nativeAd.getSponsored();
            rating = nativeAd.getAdStarRating();
        }
    }

    public final class NativeAdManagerListener implements AdManagerListener {
        NativeAdManager adManager;

        @Override
        public final void onAdsLoaded() {
            // Indexes up to the requested size, not the list's length, so the list must hold at
            // least that many entries.
            int adSize = adManager.getRequestAdsSize();
            List<AbstractNativeAd> resultList = new ArrayList<>();

            if (adManager.getAdsList() != null) {
                for (int i = 0; i < adSize; i++) {
                    NativeAd nativeAd = adManager.getAdsList().get(i);
                    // Null or unloaded slots are skipped. For example, a request for 3 with 2
                    // loaded ads yields a result list of 2.
                    if (nativeAd != null && nativeAd.isAdLoaded() == true) {
                        ColumbusNativeAd columbusNativeAd = new ColumbusNativeAd(nativeAd);
                        resultList.add(columbusNativeAd);
                    }
                }
            }

            MLog.debug(TAG, "ResultPool: " + resultList.size());
            // An empty result, including the case where the manager's list is null, is reported as
            // "10002".
            if (resultList.isEmpty()) {
                notifyNativeAdFailed("10002");
            } else {
                notifyNativeAdLoaded(resultList);
            }
        }

        @Override
        public final void onAdError(NativeAdError error) {
            MLog.warn(TAG, "Columbus NativeAdManager error code:" + error.getErrorCode());
            notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }
    }
}
