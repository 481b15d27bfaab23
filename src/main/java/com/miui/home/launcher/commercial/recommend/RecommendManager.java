/*
 * Holds one folder's recommended-app state: the ad data from the loader, the AdShortcutItem list
 * built from it, and the icon adapter that shows them. A request goes loadAds, then loadFolderAds
 * in the subclass, then onAdsLoaded, which stores the list and runs loadRunnable through the task
 * queue to rebuild items and refresh the adapter. hasRequested blocks a second request while one
 * is out, and expiryTime with the item count decides when a new one is due. A stored folder
 * preference overrides the cloud config for whether the strip shows, and removing an item also
 * drops its ad data and re-runs initAds.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.AdDataFilter;
import com.miui.home.launcher.commercial.AdShortcutItem;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.miui.home.launcher.commercial.recommend.ad.GuessYouLikeAdLoader;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RecommendManager {
    /**
     * Shared by every manager; fillPlaceholders puts four blank items here, and isPlaceholder lets
     * drag handling tell them from real ads.
     */
    private static ArrayList<AdShortcutItem> placeholders = new ArrayList<>();
    protected long endTime;
    protected Context context = MainApplication.getInstance();
    protected FolderInfo folderInfo;
    public ArrayList<AdShortcutItem> items = new ArrayList<>();
    RecommendTaskQueue taskQueue = new RecommendTaskQueue();
    protected List<RecommendAdInfo> adInfos;
    private RecommendIconAdapter iconAdapter = null;
    /**
     * True from loadAds until onAdsLoaded, or until loadAds throws inside refreshOrLoad; while
     * set, shouldRequest refuses.
     */
    private boolean hasRequested;
    protected long expiryTime;
    /**
     * Set when a load returns nothing while ads are not expired; it blocks further requests
     * through canRequestAds and makes finishDeferring show the no-data toast.
     */
    public boolean showNoDataToast = false;
    /**
     * Rebuilds items from adInfos: old items are reset, then one AdShortcutItem per ad is added,
     * each with the ad's title, icon, package and id and this folder as container.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public final void run() {
            resetItems();
            items.clear();
            for (RecommendAdInfo next : adInfos) {
                AdShortcutItem shortcutInfo = new AdShortcutItem();
                shortcutInfo.setTitle(next.title, MainApplication.getInstance());
                shortcutInfo.iconUrl = next.iconUri;
                shortcutInfo.setPackageName(next.packageName);
                shortcutInfo.appId = next.id;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(next.packageName, "invalidClassName"));
                shortcutInfo.intent = intent;
                shortcutInfo.container = folderInfo.id;
                shortcutInfo.user = LauncherUtils2.getCurrentUser();
                addAdItem(shortcutInfo);
            }
            updateAdapter();
        }
    };

    protected RecommendManager(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    private boolean hasStoredPref() {
        return DefaultPrefManager.sInstance.containKey(getPrefKey());
    }

    private static boolean isLauncherStale() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return false;
        }
        // 604800000 ms is seven days, so recommendations start only a week after the launcher was
        // installed; with no launcher it counts as not stale.
        return System.currentTimeMillis() - launcher.installTime > 604800000;
    }

    private void refreshIconAdapter() {
        getIconAdapter().onRefresh();
    }

    private boolean shouldRequest() {
        // A request is due only when allowed and none is in flight, and then when the cache has
        // expired or fewer than four items are held: 3 unexpired items still request, 4 do not.
        if (!canRequestAds() || hasRequested || (!isExpired() && (items.size() >= 4 ? 0 : 1) == 0)) {
            return false;
        }
        new StringBuilder("request, because ").append(isExpired() ? "cached data expired" : "recommend data too few");
        return true;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() > expiryTime;
    }

    private void updateAdapter() {
        bindItemsIfOpened();
        getIconAdapter().onRefresh();
    }

    private void bindItemsIfOpened() {
        if (folderInfo.isOpened) {
            Iterator<AdShortcutItem> it = items.iterator();
            while (it.hasNext()) {
                loadIcon(it.next());
            }
        }
    }

    private void setNoticeTitle() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            launcher.folderCling.getRecommendScreen().getRecommendTitle().setText(R.string.recommend_apps_notice);
            getIconAdapter().reloadFromStore();
        }
    }

    public static RecommendManager create(FolderInfo folderInfo) {
        return new GuessYouLikeAdLoader(folderInfo);
    }

    public static boolean isPlaceholder(AdShortcutItem shortcutInfo) {
        if (placeholders == null) {
            return false;
        }
        return placeholders.contains(shortcutInfo);
    }

    public static void fillPlaceholders() {
        placeholders.clear();
        if (MainApplication.getLauncher() != null) {
            // Four blanks, and only while a launcher exists; otherwise the list stays empty.
            for (int i = 0; i < 4; i++) {
                AdShortcutItem shortcutInfo = new AdShortcutItem();
                placeholders.add(shortcutInfo);
            }
        }
    }

    public static void clearPlaceholders() {
        placeholders.clear();
    }

    public static ArrayList<AdShortcutItem> getStoredItems() {
        return placeholders;
    }

    public abstract void initAds();

    public abstract void loadFolderAds(FolderInfo folderInfo);

    public abstract void loadIcon(AppItemInfo appItemInfo);

    public abstract void onAdClicked(List<RecommendAdInfo> list, int i, long j);

    public abstract void onAdViewed(RecommendAdInfo adInfo, int i);

    public abstract boolean isAdEnabled();

    public abstract boolean isAdExpired();

    public final RecommendAdInfo findAdInfo(AppItemInfo appItemInfo) {
        // Needs adInfos to be set, which happens in onAdsLoaded; a match needs both the package
        // name and the id to agree.
        for (RecommendAdInfo next : adInfos) {
            if (TextUtils.equals(appItemInfo.getPackageName(), next.packageName) && TextUtils.equals(next.id, appItemInfo.appId)) {
                return next;
            }
        }
        return null;
    }

    public final void addAdItem(AdShortcutItem shortcutInfo) {
        // Duplicates are skipped, so re-adding an item after a cancelled drag does not show it
        // twice.
        if (!this.items.contains(shortcutInfo)) {
            this.items.add(shortcutInfo);
        }
    }

    public final void removeAdItem(AdShortcutItem shortcutInfo) {
        this.items.remove(shortcutInfo);
        if (this.iconAdapter != null) {
            this.iconAdapter.removeItem(shortcutInfo);
        }
        if (this.adInfos != null) {
            // Every ad with the removed item's package goes, not just the first, so getAdInfos and
            // findAdInfo no longer see it.
            Iterator<RecommendAdInfo> iterator = this.adInfos.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().packageName, shortcutInfo.getPackageName())) {
                    iterator.remove();
                }
            }
        }
        initAds();
    }

    public final FolderInfo getFolderInfo() {
        return this.folderInfo;
    }

    public final boolean canRequestAds() {
        return isAdEnabled() && isRecommendEnabled() && !showNoDataToast;
    }

    public final RecommendIconAdapter getIconAdapter() {
        // Created on first use and kept for the manager's life.
        if (this.iconAdapter == null) {
            this.iconAdapter = new RecommendIconAdapter(this.context, this);
        }
        return this.iconAdapter;
    }

    public final void notifyIconAdapter() {
        getIconAdapter().onRefresh();
    }

    final void resetItems() {
        for (AdShortcutItem item : this.items) {
            item.reset();
        }
    }

    public final void setDeferring(boolean deferring) {
        this.taskQueue.setDeferring(deferring);
    }

    protected final void refreshOrLoad() {
        if (shouldRequest()) {
            try {
                loadAds();
            } catch (Exception e) {
                // Clearing the flag after a failed load lets the next refresh try again instead of
                // waiting on a reply that never comes.
                this.hasRequested = false;
                e.printStackTrace();
            }
        } else {
            getIconAdapter().onRefresh();
        }
    }

    public final void refresh() {
        refreshOrLoad();
    }

    public final void checkForUpdate() {
        // With a request already out, only the notice title is set again; with nothing due, the
        // current items are bound and shown.
        if (shouldRequest()) {
            loadAds();
        } else if (this.hasRequested) {
            setNoticeTitle();
        } else {
            updateAdapter();
        }
    }

    public final void loadAds() {
        setNoticeTitle();
        // Set before loadFolderAds so that a reply delivered during that call still clears it in
        // onAdsLoaded.
        this.hasRequested = true;
        loadFolderAds(this.folderInfo);
    }

    protected final void onAdsLoaded(List<RecommendAdInfo> list) {
        this.hasRequested = false;
        if (list == null || list.isEmpty()) {
            // An empty reply with expired ads just refreshes the adapter; otherwise the no-data
            // flag is set and the recommend screen is closed 1200 ms later.
            if (isAdExpired()) {
                this.taskQueue.runOrQueue(() -> refreshIconAdapter());
            } else {
                this.showNoDataToast = true;
                Launcher launcher = MainApplication.getLauncher();
                if (launcher != null) {
                    LauncherUtils2.postDelayed(new DelayedRefreshTask(launcher), 1200);
                }
            }
        } else {
            // Expiry and end time come from the first ad only: a cacheTime of 3600000 expires the
            // batch one hour after arrival.
            this.expiryTime = System.currentTimeMillis() + list.get(0).cacheTime;
            this.endTime = list.get(0).endTimeInMills;
            if (MainApplication.getLauncher() != null && list != null && list.size() > 0) {
                this.adInfos = list;
                // Deferred while the recommend screen animates, so the item list is not rebuilt
                // mid-animation.
                this.taskQueue.runOrQueue(this.loadRunnable);
            }
        }
    }

    public final ArrayList<AdShortcutItem> getItems() {
        // Removes installed apps from items in place, keyed by package name, so the returned list
        // is the filtered field itself.
        AdDataFilter.removeInstalled(this.items, new AdDataFilter.KeyExtractor() {
            @Override
            public final String extractKey(Object item) {
                return ((AdShortcutItem) item).getPackageName();
            }
        });
        return this.items;
    }

    public final List<RecommendAdInfo> getAdInfos() {
        // Filters adInfos in place, the same way as getItems.
        AdDataFilter.removeInstalled(this.adInfos, new AdDataFilter.KeyExtractor() {
            @Override
            public final String extractKey(Object item) {
                return ((RecommendAdInfo) item).packageName;
            }
        });
        return this.adInfos;
    }

    /** The folder may show ads (recommended or preinstalled apps). */
    public final boolean hasRecommendations() {
        return AdManager.AdManagerHolder.getInstance().isShowable(this.folderInfo) && isLauncherStale();
    }

    public final boolean isRecommendEnabled() {
        // A stored per-folder choice wins; without one, the cloud config must allow the folder and
        // the launcher must be a week old.
        if (hasStoredPref()) {
            return DefaultPrefManager.sInstance.getBoolean(getPrefKey(), false);
        }
        return AdManager.AdManagerHolder.getInstance().isFolderAllowed(this.folderInfo) && isLauncherStale();
    }

    public final boolean shouldShowRecommend() {
        if (hasStoredPref()) {
            return DefaultPrefManager.sInstance.getBoolean(getPrefKey(), false);
        }
        return hasRecommendations();
    }

    public final void setEnabled(boolean enabled) {
        // Only a real change toggles the adapter, and only turning it on loads ads. The preference
        // is written every time, so afterwards shouldShowRecommend follows it.
        if (enabled != shouldShowRecommend()) {
            // With no stored key and the strip shown, setEnabled(false) hides the adapter and
            // stores false; a second setEnabled(false) then finds shouldShowRecommend false and
            // only stores.
            if (enabled) {
                loadAds();
            }
            this.folderInfo.setAdapterVisible(enabled);
        }
        DefaultPrefManager.sInstance.putBoolean(getPrefKey(), enabled);
    }

    /**
     * The market's user agreement came back for the open folder: agreed keeps the strip on,
     * refused switches it off.
     */
    public final void setHidden(boolean agreed) {
        setEnabled(agreed);
    }

    /**
     * Holds back work while the recommend screen animates; SmallIconsRecommendScreen sets
     * deferring and drains queue itself at the end of the show animation.
     */
    public final class RecommendTaskQueue {
        boolean deferring = false;
        List<Runnable> queue = new ArrayList<>();

        RecommendTaskQueue() {
        }

        public final void setDeferring(boolean deferring) {
            this.deferring = deferring;
            // Turning deferral off this way drops queued tasks without running them.
            if (!deferring) {
                this.queue.clear();
            }
        }

        public final void finishDeferring() {
            this.deferring = false;
            if (showNoDataToast) {
                Toast.makeText(RecommendManager.this.context, R.string.recommend_apps_no_data_toast, Toast.LENGTH_SHORT).show();
            }
        }

        public final void runOrQueue(Runnable runnable) {
            // Queued tasks run later in the order added, when the show animation ends.
            if (this.deferring) {
                this.queue.add(runnable);
                return;
            }
            runnable.run();
        }
    }

    static final class DelayedRefreshTask implements Runnable {
        /**
         * A weak reference so the 1200 ms delay does not keep the launcher alive.
         */
        private WeakReference<Launcher> launcherRef;

        DelayedRefreshTask(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void run() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.folderCling.closeRecommendScreen(true);
            }
        }
    }

    public final String getPrefKey() {
        // One key per folder id, so each folder remembers its own on or off choice.
        return "key_enable_recommend_apps_view_" + this.folderInfo.id;
    }
}
