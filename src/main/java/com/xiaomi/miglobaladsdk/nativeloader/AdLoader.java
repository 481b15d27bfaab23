/*
 * Turns one network's NativeAdAdapter into a pool of ads that callers pull from. load() builds a
 * fresh extras map and registers this loader as the adapter's listener. The adapter answers
 * through onNativeAdLoaded or onNativeAdFailed, and both set done back to true and report to
 * loadListener with the network key. Loaded ads sit in one list guarded by its own monitor. Every
 * getter first prunes expired ads, then either removes ads (getAd, loadMoreAds) or copies them
 * (getAds).
 */
package com.xiaomi.miglobaladsdk.nativeloader;

import android.content.Context;

import com.xiaomi.miglobaladsdk.AdExtras;
import com.xiaomi.miglobaladsdk.nativead.NativeAd2;
import com.xiaomi.miglobaladsdk.nativead.api.AbstractNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the ads of one network through its adapter and keeps them, each wrapped in a NativeAd2
 * whose events go to the listeners set by the manager. Ads that expired are dropped when asked
 * for.
 */
public class AdLoader implements NativeAdProvider, NativeAdAdapter.AdapterListener {
    /**
     * The outcome of load(); it also hears the impressions of the loaded ads.
     */
    public interface LoadListener extends INativeAd.AdClickListener {
        void onLoadSuccess(String dsp, boolean useTemplate);

        void onLoadFail(String dsp, String reason);
    }

    private final Context context;
    private final String network;
    public final NativeAdAdapter adapter;
    /**
     * True means no load is in flight. It is volatile, so a thread polling it sees the change made
     * on the adapter's callback thread without taking the ads lock.
     */
    public volatile boolean done = true;
    public LoadConfigBean loadConfig;
    public AdExtras extras;
    public LoadListener loadListener;
    public INativeAd.AdLoadListener nativeListener;
    public INativeAd.AdErrorListener callbackListener;
    public int index;
    public String triggerId;
    public String placementId;
    public boolean isPreload;
    /**
     * Guarded by synchronizing on the list itself. It keeps insertion order, so getAd hands out
     * the oldest ad first.
     */
    private final List<NativeAd2> ads = new ArrayList<>();
    private Map<String, Object> loadExtras;

    public AdLoader(Context context, String adType, String network, String sourceName, int width, NativeAdAdapter adapter) {
        this.context = context;
        this.network = network;
        this.adapter = adapter;
    }

    /**
     * Asks the adapter for count ads of placementId.
     */
    public void load(int count) {
        done = false;
        // Each load gets a new map, so ads built from an earlier load keep the map they were
        // created with, while later ads get this one.
        loadExtras = new HashMap<>();
        loadExtras.put("placementid", placementId);
        loadExtras.put("load_size", count);
        loadExtras.put("cache_time", adapter.getDefaultCacheTime());
        loadExtras.put("rcv_report_res", adapter.getReportRes(network));
        loadExtras.put("report_pkg_name", adapter.getReportPkgName(network));
        loadExtras.put("ad_type_name", network);
        if (extras != null && extras.getExtra("except_packages") != null) {
            loadExtras.put("except_packages", extras.getExtra("except_packages"));
        }
        // The listener must be set before loadNativeAd, because an adapter that answers
        // synchronously inside loadNativeAd would otherwise find no listener, and notify would
        // drop the result.
        adapter.setAdapterListener(this);
        adapter.loadNativeAd(context, loadExtras);
    }

    @Override
    public void onNativeAdLoaded(List<AbstractNativeAd> loaded) {
        synchronized (ads) {
            for (AbstractNativeAd source : loaded) {
                NativeAd2 ad = new NativeAd2(loadExtras, source, nativeListener, loadListener, callbackListener);
                ad.triggerId = triggerId;
                ads.add(ad);
            }
        }
        // done flips only after the ads are added, so a listener reacting to onLoadSuccess already
        // sees them through getAdCount.
        done = true;
        if (loadListener != null) {
            loadListener.onLoadSuccess(network, false);
        }
    }

    @Override
    public void onNativeAdFailed(String reason) {
        done = true;
        if (loadListener != null) {
            loadListener.onLoadFail(network, reason);
        }
    }

    /**
     * Takes no lock of its own, so callers must hold the ads monitor. Iterator.remove is used so
     * that removing while iterating does not throw ConcurrentModificationException.
     */
    private void dropExpired() {
        Iterator<NativeAd2> iterator = ads.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isExpired()) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getAdCount() {
        synchronized (ads) {
            dropExpired();
            return ads.size();
        }
    }

    /**
     * Takes the first ad, or null.
     */
    @Override
    public INativeAd getAd() {
        synchronized (ads) {
            dropExpired();
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }

    /**
     * Up to count ads, left in place.
     */
    @Override
    public List<INativeAd> getAds(int count) {
        synchronized (ads) {
            dropExpired();
            // For example, count 5 with 3 ads left gives subList(0, 3). The copy keeps the caller
            // from holding a view of the internal list, which later removals change.
            return new ArrayList<INativeAd>(ads.subList(0, Math.min(count, ads.size())));
        }
    }

    /**
     * Takes up to count ads that are not in list already.
     */
    @Override
    public List<INativeAd> loadMoreAds(int count, List<INativeAd> list) {
        List<INativeAd> taken = new ArrayList<>();
        synchronized (ads) {
            dropExpired();
            Iterator<NativeAd2> iterator = ads.iterator();
            while (iterator.hasNext() && taken.size() < count) {
                NativeAd2 ad = iterator.next();
                // A null list excludes nothing, and contains compares with equals. The loop stops
                // as soon as count ads are taken, leaving the rest in place.
                if (list == null || !list.contains(ad)) {
                    taken.add(ad);
                    iterator.remove();
                }
            }
        }
        return taken;
    }
}
