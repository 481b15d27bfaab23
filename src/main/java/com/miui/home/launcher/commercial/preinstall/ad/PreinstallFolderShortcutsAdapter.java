/*
 * Fills the free cells of an ad folder with preinstall ad shortcuts built from the items
 * PreinstallFolderManager loads. refreshAds turns each new ad into an AppItemInfo kept in
 * shortcutInfos and indexes the ad by package in adsByPackage. Only when a drag starts are the
 * first of these copied into adItems, the list actually shown, up to the visible count. Edit and
 * drag state decide when held ads are applied and when a new load is requested, and pendingRefresh
 * lets a refresh go through while this folder is open. Installs and removals take ad shortcuts
 * back out through removeAd.
 */
package com.miui.home.launcher.commercial.preinstall.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.CellIdGenerator;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.commercial.AdDataFilter;
import com.miui.home.launcher.commercial.folder.AdFolderAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PreinstallFolderShortcutsAdapter extends AdFolderAdapter {

    private static final String TAG = "GlobalPreinstallFolderShortcutsAdapter";

    /**
     * Number of cells that folder items and ad shortcuts share, read once from resources for all
     * instances.
     */
    private static int visibleCount;
    /**
     * Ad item for each package in shortcutInfos; it holds one entry per package, which is how
     * refreshAds drops duplicates.
     */
    private HashMap<String, PreinstallAdItem> adsByPackage;
    /**
     * Prepared ad shortcuts in ad order, including ones not yet placed in adItems.
     */
    private List<AppItemInfo> shortcutInfos;
    /**
     * Set during edit mode; lets refreshAds apply ads while this folder is open and lay them out
     * at once.
     */
    private boolean pendingRefresh;
    public PreinstallFolderManager manager;

    static {
        visibleCount = MainApplication.getInstance().getResources()
                .getInteger(R.integer.folder_content_visible_count);
    }

    public PreinstallFolderShortcutsAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        shortcutInfos = Collections.synchronizedList(new ArrayList<AppItemInfo>());
        adsByPackage = new HashMap<String, PreinstallAdItem>();
        pendingRefresh = false;
        // The folder's commercial provider must be a PreinstallFolderManager. Binding first makes
        // the manager build the receiver tied to this adapter, which is the instance registered
        // next; only senders holding the named permission reach it.
        manager = (PreinstallFolderManager) folderInfo.commercialProvider;
        manager.setShortcutsAdapter(this);
        IntentFilter filter = new IntentFilter("miui.intent.action.ad.PREINSTALL_AD_UPDATING");
        manager.launcher.registerReceiver(manager.updateReceiver, filter,
                "miui.permission.USE_INTERNAL_GENERAL_API", null);
    }

    @Override
    public final void bindAdView(ShortcutInfo2 shortcutInfo, final ShortcutIcon shortcut) {
        // Loads the icon on an io thread and applies it on the UI thread; setIcon also stores it
        // as the shortcut's custom icon.
        final ShortcutInfo2 s = shortcutInfo;
        final ShortcutIcon v = shortcut;
        Observable.fromCallable(() -> s.loadIcon(MainApplication.getInstance(),
                MainApplication.getLauncher().iconCache, null))
                .subscribeOn(Schedulers.io()).forEach((Consumer<Drawable>) (Drawable icon) ->
                        launcher.runOnUiThread(() -> setIcon(s, v, icon)));
    }

    @Override
    public final void onEditModeChanged(boolean editing) {
        // Entering edit mode marks a refresh as pending and tries to apply or load ads; leaving it
        // recomputes order indices, which also discards every prepared ad shortcut.
        if (editing) {
            pendingRefresh = true;
            updateAds();
            return;
        }
        pendingRefresh = false;
        updateOrderIndices();
    }

    @Override
    public final void onDragStateChanged(final boolean dragging) {
        int i;
        // A drag start fills only free cells: with visibleCount 9, 6 folder items and 5 prepared
        // shortcuts, adCount is min(5, 3) = 3 and the ads get order indices 6, 7 and 8. A full
        // folder leaves adItems empty and reports nothing as shown.
        if (dragging) {
            adItems.clear();
            if (dataSource.items.size() < visibleCount) {
                int adCount = Math.min(shortcutInfos.size(),
                        visibleCount - dataSource.items.size());
                ArrayList<PreinstallAdItem> ads = new ArrayList<>();
                for (i = 0; i < adCount; i++) {
                    AppItemInfo shortcut = shortcutInfos.get(i);
                    // Null when the shortcut's package has no ad entry; the manager skips such
                    // entries when reporting views.
                    PreinstallAdItem ad = adsByPackage.get(shortcut.getPackageName());
                    shortcut.orderIndex = dataSource.items.size() + adItems.size();
                    adItems.add(shortcut);
                    ads.add(ad);
                }
                manager.onAdsShown(ads);
            }
            updateItems();
            return;
        }
        // Ending a drag clears the pending flag before trying to apply or load ads.
        pendingRefresh = false;
        updateAds();
    }

    private void updateAds() {
        // Applies ads the manager still holds, then asks for a new load when shown ads don't fill
        // the free cells, e.g. 9 cells, 6 folder items and 1 shown ad.
        manager.refreshIfNeeded();
        if (adItems.size() < visibleCount - dataSource.items.size()) {
            manager.loadAds();
        }
    }

    @Override
    public final void updateOrderIndices() {
        // After the base class reorders, prepared shortcuts and their ads are dropped, so only
        // shortcuts already in adItems remain until the next refresh.
        super.updateOrderIndices();
        shortcutInfos.clear();
        adsByPackage.clear();
        updateItems();
    }

    private static void setIcon(ShortcutInfo2 shortcutInfo, ShortcutIcon shortcut, Drawable icon) {
        shortcutInfo.customIcon = icon;
        shortcut.setIcon(icon, null);
    }

    public final PreinstallAdItem getAdByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Searches only adItems, so an ad that is prepared but not shown yields null.
            for (int i = 0; i < adItems.size(); i++) {
                AppItemInfo shortcut = adItems.get(i);
                if (packageName.equals(shortcut.getPackageName())) {
                    return adsByPackage.get(shortcut.getPackageName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Load preinstall ads fail", e);
        }
        return null;
    }

    public final boolean refreshAds(List<PreinstallAdItem> recommends) {
        // Returns false, so the manager keeps its ads, when the folder takes no recommendations.
        // Without a pending refresh it also returns false when the folder is not a recommend or
        // game folder with recommendations, or is open now. Otherwise the current ad shortcuts are
        // cleared, and a null or empty list returns true with the folder emptied of ads.
        if (!dataSource.hasRecommend) {
            return false;
        }
        if (!pendingRefresh) {
            FolderInfo folderInfo = this.dataSource;
            boolean available = !folderInfo.isRecommendFolder() && !folderInfo.isGameFolder() ? false
                    : folderInfo.recommendManager.hasRecommendations();
            if (!available || launcher.isFolderShowing()
                    && launcher.folderCling.getFolderInfo() == dataSource) {
                return false;
            }
        }
        // Existing AppItemInfo objects are reused, in order, for the new ads instead of being
        // rebuilt each time.
        ArrayList<AppItemInfo> reusedShortcuts = new ArrayList<>(shortcutInfos);
        adItems.clear();
        shortcutInfos.clear();
        adsByPackage.clear();
        updateItems();
        if (recommends == null || recommends.size() == 0) {
            return true;
        }
        try {
            AdDataFilter.removeInstalled(recommends, new AdDataFilter.KeyExtractor() {
                @Override
                public final String extractKey(Object item) {
                    return ((PreinstallAdItem) item).getPackageName();
                }
            });
            // Iterates a copy so entries can be removed from recommends inside the loop; an ad
            // with an empty package or a package already taken is removed from recommends.
            List<PreinstallAdItem> dataList = new ArrayList<>(recommends);
            Iterator<PreinstallAdItem> iterator = dataList.iterator();
            int reused = 0;
            while (iterator.hasNext()) {
                PreinstallAdItem recommend = iterator.next();
                String pkgName = recommend.getPackageName();
                if (!TextUtils.isEmpty(pkgName) && !adsByPackage.containsKey(pkgName)) {
                    AppItemInfo shortcutInfo;
                    // reused counts accepted ads only: with 2 old shortcuts and 3 accepted ads,
                    // the first two reuse them and the third gets a new AppItemInfo(15).
                    if (reused < reusedShortcuts.size()) {
                        shortcutInfo = reusedShortcuts.get(reused);
                    } else {
                        shortcutInfo = new AppItemInfo(15);
                    }
                    shortcutInfo.customIcon = null;
                    shortcutInfo.setPackageName(recommend.getPackageName());
                    Uri parse;
                    String iconUri;
                    if (recommend.info != null && !TextUtils.isEmpty(iconUri = recommend.info.getIconUri())) {
                        parse = Uri.parse(iconUri);
                    } else {
                        parse = null;
                    }
                    shortcutInfo.iconUri = parse;
                    String title;
                    if (recommend.info == null) {
                        title = null;
                    } else {
                        title = recommend.info.getTitle();
                    }
                    shortcutInfo.setTitle(title, launcher);
                    Intent intent = new Intent();
                    // The component carries the ad's package with a fixed class name string.
                    intent.setComponent(new ComponentName(recommend.getPackageName(), "invalidClassName"));
                    shortcutInfo.intent = intent;
                    // Ad shortcuts lie in this folder, as its own items do.
                    shortcutInfo.container = getDataSource().id;
                    // Each refresh assigns fresh cell ids, reused shortcuts included.
                    shortcutInfo.cellId = CellIdGenerator.nextCellId();
                    shortcutInfos.add(shortcutInfo);
                    adsByPackage.put(recommend.getPackageName(), recommend);
                    reused++;
                } else {
                    recommends.remove(recommend);
                }
            }
            // A refresh during edit mode with this folder open lays the new ads out at once
            // through the drag path.
            if (pendingRefresh && launcher.isFolderShowing()
                    && launcher.folderCling.getFolderInfo() == dataSource) {
                onDragStateChanged(true);
            }
            pendingRefresh = false;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "refresh fail", e);
            return false;
        }
    }

    @Override
    public final int isLayoutLocked() {
        return visibleCount;
    }

    /**
     * Returns the ad only when its package is shown in adItems, otherwise null. The prepared
     * shortcut with that package leaves shortcutInfos either way, and a shown one leaves adItems
     * on the UI thread.
     */
    public final PreinstallAdItem removeAd(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            AppItemInfo removedShortcutInfo = null;
            PreinstallAdItem removedAd = null;
            for (int i = 0; i < adItems.size(); i++) {
                AppItemInfo shortcut = adItems.get(i);
                if (packageName.equals(shortcut.getPackageName())) {
                    removedShortcutInfo = shortcut;
                    removedAd = adsByPackage.remove(shortcut.getPackageName());
                    shortcutInfos.remove(removedAd);
                    break;
                }
            }
            for (AppItemInfo icon : shortcutInfos) {
                if (packageName.equals(icon.getPackageName())) {
                    // Breaking right after the removal keeps the loop from iterating the changed
                    // list.
                    shortcutInfos.remove(icon);
                    break;
                }
            }
            if (removedAd != null) {
                final AppItemInfo shortcutToRemove = removedShortcutInfo;
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        removeShortcut(shortcutToRemove);
                    }
                });
            }
            return removedAd;
        } catch (Exception e) {
            Log.e(TAG, "remove preinstall ads fail", e);
            return null;
        }
    }

    /**
     * Runs on the UI thread from removeAd, and updateItems follows the change to adItems.
     */
    private void removeShortcut(AppItemInfo shortcutToRemove) {
        adItems.remove(shortcutToRemove);
        updateItems();
    }
}
