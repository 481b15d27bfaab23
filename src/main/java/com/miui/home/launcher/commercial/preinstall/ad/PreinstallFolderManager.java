/*
 * Keeps the preinstall ads of one ad folder in step with the ad service and reports user actions
 * on them. Loads run on the AsyncThreadHelper thread through a single task. That task fetches ads
 * by the adapter's tag id, stores them in the ads field under this object's lock, and hands them
 * to the adapter on the main thread. An adapter binds itself through setShortcutsAdapter, which
 * also rebuilds the update receiver. Clicks, views, installs and removals arrive as listener
 * callbacks and go to PreinstallAdHelper off the main thread.
 */
package com.miui.home.launcher.commercial.preinstall.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.folder.AdFolderListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.msa.preinstall.v1.PreinstallAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PreinstallFolderManager extends AdFolderListener {

    private static final String TAG = "GlobalFolderPreinstallManager";

    /**
     * Ads loaded but not yet accepted by the adapter. The load task writes it and the main thread
     * reads it, so the load and refresh paths hold this object's lock, and it returns to null once
     * the adapter takes the exact list that was read.
     */
    List<PreinstallAdItem> ads;
    /**
     * Adapter currently showing this folder's ads, or null when no folder view is bound; most
     * callbacks do nothing while it is null.
     */
    PreinstallFolderShortcutsAdapter shortcutsAdapter;
    /**
     * Runs on the AsyncThreadHelper thread. When the adapter's tag id is 0 or less nothing is
     * fetched and ads becomes null, so the next accepted refresh clears the ad shortcuts; an
     * exception is logged and leaves ads unchanged.
     */
    private final Runnable loadAdsTask = new Runnable() {
        @Override
        public final void run() {
            try {
                if (shortcutsAdapter != null) {
                    List<PreinstallAdInfo> infos = null;
                    if (launcher != null && shortcutsAdapter != null && shortcutsAdapter.sortItems() > 0) {
                        infos = PreinstallAdHelper.getInstance(launcher).getPreinstallAdInfosByTagId(
                                shortcutsAdapter.sortItems(), shortcutsAdapter.getDataSource().statVersion);
                    }
                    synchronized (PreinstallFolderManager.this) {
                        ads = toAdItems(infos);
                    }
                    refreshAdsAsync();
                }
            } catch (Exception e) {
                Log.e(TAG, "Load preinstall ads fail", e);
            }
        }
    };
    /**
     * Receives the ad service's update broadcast; the adapter registers whichever instance this
     * field holds at registration time.
     */
    BroadcastReceiver updateReceiver;
    LauncherApplication launcher;

    public PreinstallFolderManager() {
        launcher = MainApplication.getCurrentDelegate();
        // Built before any adapter exists; setShortcutsAdapter replaces it once an adapter is
        // bound.
        updateReceiver = new AdUpdateReceiver(shortcutsAdapter, loadAdsTask);
    }

    @Override
    public final void onAdsRefreshed() {
        if (shortcutsAdapter != null) {
            unregisterReceiver();
        }
        setShortcutsAdapter(null);
    }

    @Override
    public final void onAdAdded(final AppItemInfo info) {
        // Only a shortcut whose package matches an ad currently shown in the folder counts as an
        // ad click; the helper call runs off the main thread.
        if (shortcutsAdapter == null) {
            return;
        }
        final AppItemInfo shortcut = info;
        final PreinstallAdItem ad = shortcutsAdapter.getAdByPackage(shortcut.getPackageName());
        if (ad != null) {
            AsyncThreadHelper.post(new Runnable() {
                @Override
                public final void run() {
                    handleAdClick(ad, shortcut);
                }
            });
        }
    }

    /**
     * When the helper reports the click as handled, the ad leaves the folder; a false result keeps
     * it.
     */
    private void handleAdClick(PreinstallAdItem ad, AppItemInfo shortcut) {
        try {
            if (launcher != null && ad != null
                    && PreinstallAdHelper.getInstance(launcher).handleClick(toAdInfo(ad))) {
                shortcutsAdapter.removeAd(ad.getPackageName());
            }
        } catch (Exception e) {
            Log.e(TAG, "handle click fail", e);
        }
    }

    @Override
    public final void onAdsCleared() {
        if (shortcutsAdapter != null) {
            unregisterReceiver();
            setShortcutsAdapter(null);
        }
    }

    @Override
    public final void onPackageAdded(final String packageName) {
        // An installed package leaves the ad shortcuts at once and is then reported as a dislike
        // with the folder's stat version in the background; a package that was not a shown ad
        // gives a null item, which handleDislike skips.
        if (shortcutsAdapter == null) {
            return;
        }
        final PreinstallAdItem ad = shortcutsAdapter.removeAd(packageName);
        AsyncThreadHelper.post(new Runnable() {
            @Override
            public final void run() {
                handleDislike(ad);
            }
        });
    }

    private void handleDislike(PreinstallAdItem ad) {
        if (launcher != null && ad != null) {
            try {
                PreinstallAdHelper.getInstance(launcher).handleDislikeByTagId(toAdInfo(ad),
                        shortcutsAdapter.getDataSource().statVersion);
            } catch (Exception e) {
                Log.e(TAG, "handle dislike fail", e);
            }
        }
    }

    /**
     * Binding an adapter rebuilds the receiver, queues a fresh load and at once offers the adapter
     * the ads held now, possibly null; passing null only clears the field and keeps the old
     * receiver.
     */
    public final void setShortcutsAdapter(PreinstallFolderShortcutsAdapter shortcutsAdapter) {
        this.shortcutsAdapter = shortcutsAdapter;
        if (this.shortcutsAdapter != null) {
            // the ad app's update broadcast reloads the ads of this adapter
            updateReceiver = new AdUpdateReceiver(shortcutsAdapter, loadAdsTask);
            loadAds();
            this.shortcutsAdapter.refreshAds(ads);
        }
    }

    /** Reloads the ads when the preinstall ad service announces an update. */
    static final class AdUpdateReceiver extends BroadcastReceiver {
        /**
         * Weak references keep a registered receiver from holding the adapter or the manager's
         * task alive.
         */
        private WeakReference<PreinstallFolderShortcutsAdapter> adapterRef;
        private WeakReference<Runnable> runnableRef;

        public AdUpdateReceiver(PreinstallFolderShortcutsAdapter adapter, Runnable runnable) {
            this.adapterRef = new WeakReference<>(adapter);
            this.runnableRef = new WeakReference<>(runnable);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            PreinstallFolderShortcutsAdapter adapter = adapterRef.get();
            Runnable runnable = runnableRef.get();
            // Ignored outside international builds or once the adapter is collected; removing the
            // task before posting it keeps bursts of broadcasts from stacking up queued loads.
            if (!SystemUtil.isInternationalBuild() || adapter == null) {
                return;
            }
            if (runnable != null) {
                AsyncThreadHelper.removeCallbacks(runnable);
                AsyncThreadHelper.post(runnable);
            }
        }
    }

    public final void onAdsShown(List<PreinstallAdItem> ads) {
        // An empty list reports nothing. The list can hold nulls for shortcuts without a mapped
        // ad, and toAdInfos drops them.
        if (ads.isEmpty()) {
            return;
        }
        AsyncThreadHelper.post(new Runnable() {
            @Override
            public final void run() {
                handleAdsView(ads);
            }
        });
    }

    private void handleAdsView(List<PreinstallAdItem> ads) {
        try {
            PreinstallAdHelper.getInstance(launcher).handleView(toAdInfos(ads));
        } catch (Exception e) {
            Log.e(TAG, "handle view fail", e);
        }
    }

    private static PreinstallAdInfo toAdInfo(PreinstallAdItem item) {
        return item == null ? null : item.info;
    }

    /**
     * Null or empty input gives null and null entries are skipped, so three infos with one null
     * give a two-item synchronized list; a failure while copying is logged and yields null.
     */
    static List<PreinstallAdItem> toAdItems(List<PreinstallAdInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            List<PreinstallAdItem> items = Collections.synchronizedList(new ArrayList<PreinstallAdItem>());
            for (PreinstallAdInfo info : list) {
                PreinstallAdItem item = info == null ? null : new PreinstallAdItem(info);
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        } catch (Exception e) {
            Log.e(TAG, "transfer info fail", e);
        }
        return null;
    }

    /**
     * Same null-for-empty rule as toAdItems; items without info are skipped, and a failure part
     * way returns the infos gathered so far.
     */
    private static List<PreinstallAdInfo> toAdInfos(List<PreinstallAdItem> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<PreinstallAdInfo> infos = new ArrayList<>();
        try {
            for (PreinstallAdItem item : list) {
                PreinstallAdInfo info = item == null ? null : toAdInfo(item);
                if (info != null) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get original ads fail", e);
        }
        return infos;
    }

    private void refreshAdsAsync() {
        PreinstallFolderManager self = this;
        // the adapter places the ads in the open folder's grid: on the main thread
        LauncherUtils2.post(() -> self.refreshAds());
    }

    /**
     * Reads ads under the lock, lets the adapter apply them outside it, and clears ads only if no
     * newer load replaced the list meanwhile. When the adapter returns false, for example while
     * the folder is open, ads are kept so refreshIfNeeded can apply them later.
     */
    private void refreshAds() {
        try {
            List<PreinstallAdItem> current;
            synchronized (this) {
                current = ads;
            }
            if (shortcutsAdapter != null && shortcutsAdapter.refreshAds(current)) {
                synchronized (this) {
                    if (ads == current) {
                        ads = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "refresh fail", e);
        }
    }

    @Override
    public final void onPackageRemoved(String packageName) {
        if (shortcutsAdapter != null) {
            shortcutsAdapter.removeAd(packageName);
        }
    }

    /**
     * Expects the receiver to be registered with the launcher; it also drops the adapter and the
     * receiver, so a new adapter must be bound before ads load again.
     */
    public final void unregisterReceiver() {
        launcher.unregisterReceiver(updateReceiver);
        setShortcutsAdapter(null);
        updateReceiver = null;
    }

    /**
     * Applies ads left over from an earlier rejected refresh; does nothing when none are held or
     * no adapter is bound.
     */
    public final void refreshIfNeeded() {
        if (ads != null && shortcutsAdapter != null) {
            refreshAdsAsync();
        }
    }

    /**
     * Loads only on international builds; removing the task first collapses repeated requests into
     * one queued load.
     */
    public final void loadAds() {
        if (!SystemUtil.isInternationalBuild()) {
            return;
        }
        AsyncThreadHelper.removeCallbacks(loadAdsTask);
        AsyncThreadHelper.post(loadAdsTask);
    }
}
