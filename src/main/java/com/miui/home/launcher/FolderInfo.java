/*
 * Model object for a home-screen folder: its child shortcuts, title and title key, and links to
 * its icon view, grid adapter and listener. Child list changes lock the instance, then refresh the
 * commercial indicator on the folder icon; removal by id also refreshes the adapter and preview.
 * The title key decides whether the folder is the recommend, game, tools or Google folder, which
 * picks the adapter type, statistic ids and ad exclusion. Persistence adds title and label to
 * ItemInfo's columns.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.commercial.folder.AdFolderListener;
import com.miui.home.launcher.commercial.preinstall.ad.PreinstallFolderManager;
import com.miui.home.launcher.commercial.preinstall.ad.PreinstallFolderShortcutsAdapter;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo2> items;
    public FolderIcon folderIcon;
    ShortcutGridAdapter adapter;
    public boolean hasRecommend;
    public RecommendManager recommendManager;
    public boolean isOpened;
    public Folder.FolderListener listener;
    private CharSequence title;
    public CharSequence titleKey;
    public String statVersion;
    public AdFolderListener commercialProvider;
    /** The folder was laid out for a grid of five columns or more. */
    public boolean compactLayout;

    public FolderInfo() {
        this.listener = null;
        this.items = new ArrayList<>();
        this.adapter = null;
        this.hasRecommend = false;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
        // Each folder gets its own recommend manager and commercial provider.
        recommendManager = RecommendManager.create(this);
        commercialProvider = new PreinstallFolderManager();
    }

    private void refreshIfAttached(Launcher launcher) {
        // Only folders with a saved id, not -1, update their recommend state.
        if (id != -1L) {
            updateRecommendState();
        }
    }

    private boolean hasCommercialItem() {
        // Holds the instance lock while scanning, like the list mutators, and stops at the first
        // item of content type 4.
        synchronized (this) {
            for (ShortcutInfo2 item : items) {
                if (item.contentType == 4) {
                    return true;
                }
            }
            return false;
        }
    }

    public final ShortcutGridAdapter getAdapter(Context context) {
        // Created lazily; the adapter class is chosen from the title key at the first call and
        // kept until unbind clears it.
        if (adapter == null) {
            if (isRecommendFolder() || isGameFolder()) {
                adapter = new PreinstallFolderShortcutsAdapter(context, this);
            } else {
                adapter = new ShortcutGridAdapter(context, this);
            }
        }
        return adapter;
    }

    public final void refreshCommercialIcon() {
        if (folderIcon != null) {
            // The indicator shows only when a commercial item exists and the indicator controller
            // allows it for folders.
            boolean hasIndicator = hasCommercialItem() && NewInstallIndicatorController.InstanceHolder.getInstance().canFolderShowIndicator;
            folderIcon.showIndicator(hasIndicator);
        }
    }

    @Override
    public final void writeToValues(Context context, ContentValues contentValues) {
        super.writeToValues(context, contentValues);
        // title must be set before saving; the label column gets the title key or null.
        contentValues.put("title", title.toString());
        contentValues.put("label", titleKey != null ? titleKey.toString() : null);
    }

    @Override
    public final void readFromCursor(Context context, Cursor cursor) {
        super.readFromCursor(context, cursor);
        // Columns 2 and 22 hold the title and label; children already in the list are re-pointed
        // at this folder's id.
        title = cursor.getString(2);
        titleKey = cursor.getString(22);
        for (ShortcutInfo2 item : items) {
            item.container = id;
        }
        // statVersion is set only for recommend and game folders; other folders keep their current
        // value.
        if (isRecommendFolder()) {
            statVersion = "1.302.4.14";
        } else if (isGameFolder()) {
            statVersion = "1.302.4.16";
        }
    }

    public final void attachToLauncher(Launcher launcher) {
        for (ShortcutInfo2 item : items) {
            // Creates an icon for each child inside the folder content view, then hands the
            // recommend refresh to LauncherUtils2.execute.
            launcher.createShortcutIcon(launcher.folderCling.getFolder().getContent(), item);
        }
        LauncherUtils2.execute((Runnable)() -> refreshIfAttached(launcher));
    }

    public final void addItem(ShortcutInfo2 shortcutInfo2) {
        addItemWithRank(shortcutInfo2, false);
    }

    public final void addItemWithRank(ShortcutInfo2 shortcutInfo2, boolean assignRank) {
        // Items of type 15 are ignored entirely.
        if (shortcutInfo2.itemType == 15) {
            return;
        }
        synchronized (this) {
            // A shortcut already present is not added twice, but its container is still set and
            // the indicator refreshed.
            if (!items.contains(shortcutInfo2)) {
                if (assignRank) {
                    // With assignRank the new item goes after the highest rank: ranks 0, 3 and 1
                    // give 4, and an empty folder gives 0.
                    int maxRank = -1;
                    for (ShortcutInfo2 item : items) {
                        maxRank = Math.max(maxRank, item.rank);
                    }
                    shortcutInfo2.rank = maxRank + 1;
                }
                items.add(shortcutInfo2);
            }
        }
        shortcutInfo2.container = id;
        refreshCommercialIcon();
    }

    public void renameFolder(CharSequence charSequence, Context context) {
        // The listener gets the resolved display title; the database is only written for folders
        // with a saved id.
        title = charSequence;
        if (listener != null) {
            listener.setTitle(getDisplayTitle(context));
        }
        if (id != -1L) {
            LauncherModel.updateFolderTitle(context, id, charSequence);
        }
    }

    public final void setAdapterVisible(boolean visible) {
        if (adapter != null) {
            adapter.setHasRecommend(visible);
        }
    }

    /**
     * Removes only the first child with the given id and returns true; with no match nothing
     * changes and it returns false.
     */
    public final boolean removeItemById(long itemId) {
        synchronized (this) {
            for (ShortcutInfo2 shortcutInfo2 : items) {
                if (shortcutInfo2.id != itemId) {
                    continue;
                }
                items.remove(shortcutInfo2);
                refreshAdapter();
                if (folderIcon != null) {
                    folderIcon.updatePreview();
                }
                refreshCommercialIcon();
                return true;
            }
            return false;
        }
    }

    public final CharSequence getDisplayTitle(Context context) {
        // An empty or null title shows the default unnamed-folder string; a null context returns
        // the raw title unresolved.
        if (TextUtils.isEmpty(title)) {
            return MainApplication.getInstance().getResources().getString(R.string.unnamed_folder_name);
        }
        if (context == null) {
            return title;
        }
        return LauncherModel.resolveTitle(context, title);
    }

    public final void updateRecommendState() {
        boolean showRecommend = recommendManager.shouldShowRecommend();
        // Adapter visibility changes only when the manager's answer differs from the stored flag.
        if (hasRecommend != showRecommend) {
            hasRecommend = showRecommend;
            setAdapterVisible(showRecommend);
        }
    }

    public final void setRecommendHidden(boolean hidden) {
        recommendManager.setHidden(hidden);
    }

    public final boolean containsItem(ShortcutInfo2 shortcutInfo2) {
        // A null list counts as not containing the item.
        if (items == null) {
            return false;
        }
        return items.contains(shortcutInfo2);
    }

    public final void removeItem(ShortcutInfo2 shortcutInfo2) {
        synchronized (this) {
            items.remove(shortcutInfo2);
        }
        refreshCommercialIcon();
    }

    public final void setRecommendEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setRecommendEnabled(enabled);
        }
        recommendManager.setEnabled(enabled);
    }

    public final boolean isGoogleFolder() {
        return !TextUtils.isEmpty(titleKey) && TextUtils.equals(titleKey, "Google");
    }

    @Override
    public Object clone() {
        // Returns copy, so a clone also starts with no children.
        return copy();
    }

    public final boolean isToolsFolder() {
        return !TextUtils.isEmpty(titleKey) && TextUtils.equals(titleKey, "com.mi.android.globallaunches:string/default_folder_title_tools");
    }

    public final boolean isRecommendFolder() {
        return !TextUtils.isEmpty(titleKey) && TextUtils.equals(titleKey, "com.mi.android.globallaunches:string/default_folder_title_recommend");
    }

    public final boolean isGameFolder() {
        return !TextUtils.isEmpty(titleKey) && TextUtils.equals(titleKey, "com.mi.android.globallaunches:string/default_folder_title_game");
    }

    public final void refreshAdapter() {
        // Without an adapter the listener is told instead.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            notifyListener();
        }
    }

    final void notifyListener() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    @Override
    public final ItemInfo copy() {
        FolderInfo folderInfo = (FolderInfo)super.copy();
        // The copy gets a new empty child list, so it never holds the source's children.
        folderInfo.items = new ArrayList<>();
        return folderInfo;
    }

    /**
     * Returns one id for a recommend or game folder, otherwise an empty array, never null.
     */
    public final String[] getFolderIds() {
        if (isRecommendFolder()) {
            return new String[]{"1.302.4.15"};
        }
        if (isGameFolder()) {
            return new String[]{"1.302.4.17"};
        }
        return new String[0];
    }

    /** The folder was opened once (itemFlags bit 2), so its new-install marks can go. */
    public final void markOpened() {
        isOpened = true;
        flags |= 2;
    }

    /** The Google apps folder shows no ads. */
    public final boolean isAdExcluded() {
        return isGoogleFolder();
    }

    /** The folder left the home screen: its views are let go. */
    public final void unbind() {
        folderIcon = null;
        adapter = null;
    }

    public final void removeRecommendKey() {
        // Removes the preference stored under the recommend manager's key.
        DefaultPrefManager.sInstance.removeKey(recommendManager.getPrefKey());
    }
}
