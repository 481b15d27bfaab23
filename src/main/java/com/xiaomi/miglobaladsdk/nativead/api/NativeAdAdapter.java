package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of an ad network's adapter. MiAdManager.setDefaultParam names the adapter class of a
 * network and the mediation layer creates it by reflection. loadNativeAd gets the extras
 * "placementid" (String) and "load_size" (Integer) and answers through notifyNativeAdLoaded or
 * notifyNativeAdFailed.
 */
public abstract class NativeAdAdapter {
    /**
     * The loader that receives this adapter's results.
     */
    public interface AdapterListener {
        void onNativeAdLoaded(List<AbstractNativeAd> ads);

        void onNativeAdFailed(String reason);
    }

    private AdapterListener listener;

    /**
     * How long a loaded ad stays usable, in ms.
     */
    public abstract long getDefaultCacheTime();

    /**
     * The network key, e.g. "mi".
     */
    public abstract String getAdKeyType();

    public abstract int getReportRes(String resString);

    public abstract String getReportPkgName(String resString);

    public abstract void loadNativeAd(Context context, Map<String, Object> extras);

    /**
     * Valid extras carry a non-empty placement id.
     */
    public boolean extrasAreValid(Map<String, Object> extras) {
        return extras != null && extras.get("placementid") instanceof String
                && !TextUtils.isEmpty((String) extras.get("placementid"));
    }

    public final void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public final void removeAdapterListener() {
        listener = null;
    }

    public final void notifyNativeAdLoaded(AbstractNativeAd ad) {
        notifyNativeAdLoaded(Collections.singletonList(ad));
    }

    public final void notifyNativeAdLoaded(List<AbstractNativeAd> ads) {
        if (listener != null) {
            listener.onNativeAdLoaded(ads);
        }
    }

    public final void notifyNativeAdFailed(String reason) {
        if (listener != null) {
            listener.onNativeAdFailed(reason);
        }
    }
}
