/*
 * Shows the folder's recommended app icons as pages of screens and reports each icon to
 * RecommendManager once when it comes into sight. Paging, visibility changes and data changes all
 * lead into refreshVisibleItems, which compares the icons now on the visible page with
 * recommendItems and calls onAdViewed only for the new ones. Ad clicks go to onAdClicked with the
 * icon's screen index, and removeItemView drops an icon from both the view and the manager.
 * setLauncher must be called before clicks or item reporting, since launcher is dereferenced
 * there.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.ThumbnailAdapter;
import com.miui.home.launcher.ThumbnailView;
import com.miui.home.launcher.commercial.AdShortcutItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class RecommendAppsThumbnailView extends ThumbnailView implements View.OnClickListener {
    Launcher launcher;
    /**
     * Items that were on the visible page at the last refresh; an item absent from this list
     * counts as newly seen.
     */
    private final ArrayList<AdShortcutItem> recommendItems = new ArrayList<>();
    private Context context;

    public RecommendAppsThumbnailView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecommendAppsThumbnailView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        setOnClickListener(this);
        setScrollWholeScreen(true);
        setPushGestureEnabled(true);
        setScreenTransitionType(10);
        setScreenLayoutMode(6);
        // Splits the space left after four icons into three equal gaps, rounded down: an 800 px
        // content width with 160 px icons gives (800 - 640) / 3 = 53.33, floored to 53.
        setFixedGap((int) Math.floor((context.getResources().getDimensionPixelSize(R.dimen.folder_content_width)
                - (LauncherUtils2.getIconWidth() * 4)) / 3.0f));
        setScreenSnapDuration(250);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        RecommendManager manager = launcher.folderCling.getFolderInfo().recommendManager;
        AdShortcutItem info = (AdShortcutItem) view.getTag();
        // Clicks on an item of the current package, or while the folder is being edited, are only
        // tracked, not reported as ad clicks.
        if (!(info.isCurrentPackage() || launcher.folderCling.getFolder().editing)) {
            if (manager.getAdInfos() != null) {
                manager.onAdClicked(manager.getAdInfos(), indexOfScreen(view), manager.getFolderInfo().id);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void setAdapter(ThumbnailAdapter thumbnailAdapter) {
        // A new adapter brings new items, so the seen list is emptied and every item reports
        // again.
        recommendItems.clear();
        super.setAdapter(thumbnailAdapter);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding clears the seen list so the items report again next time. The
        // refresh runs after super.setVisibility, so it sees the new visibility.
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            recommendItems.clear();
        } else {
            refreshVisibleItems(currentScreen);
        }
    }

    private void addItemToFolder(AdShortcutItem item, int screenIndex) {
        RecommendManager recommendManager = launcher.folderCling.getFolderInfo().recommendManager;
        if (!item.isCurrentPackage()) {
            RecommendAdInfo adInfo = recommendManager.findAdInfo((AppItemInfo) item);
            if (adInfo != null) {
                // The modulo gives the position within the page: screen 6 with visibleRange 4 is
                // reported as slot 2.
                recommendManager.onAdViewed(adInfo, screenIndex % visibleRange);
            }
        }
    }

    /**
     * With step 1 this covers screens screenIndex to screenIndex + visibleRange - 1. With step -1
     * it walks from screenIndex back to the start of its page; screenIndex = 5 with visibleRange 4
     * covers 5 and 4.
     */
    private void refreshVisibleItems(int screenIndex) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // The old seen list is copied before clearing so items still in sight are not reported
        // twice.
        ArrayList arrayList = new ArrayList(recommendItems);
        recommendItems.clear();
        int step = LauncherUtils2.getDirectionStep(false);
        for (int index = screenIndex; step == -1 ? index >= screenIndex - screenIndex % visibleRange : index < visibleRange + screenIndex; index += step) {
            View view = getScreen(index);
            if (view != null) {
                AdShortcutItem shortcutInfo = (AdShortcutItem) view.getTag();
                if (!arrayList.contains(shortcutInfo)) {
                    addItemToFolder(shortcutInfo, index);
                }
                recommendItems.add(shortcutInfo);
            }
        }
    }

    @Override
    public final int snapToScreen(int index, int velocity, boolean settle) {
        int result = super.snapToScreen(index, velocity, settle);
        // Refreshes against nextScreen, the target of the snap, rather than currentScreen.
        refreshVisibleItems(nextScreen);
        if (currentScreen != nextScreen && getScreenCount() > 0) {
            getCurrentScreenIndex();
        }
        return result;
    }

    @Override
    public final void onCurrentScreenChanged(int index) {
        super.onCurrentScreenChanged(index);
        refreshVisibleItems(index);
    }

    final void removeItemView(View view, RecommendManager manager) {
        AdShortcutItem shortcutInfo = (AdShortcutItem) view.getTag();
        // The view goes first and the screens are relaid out; then the manager forgets the item
        // and its ad data.
        removeView(view);
        refreshScreens();
        manager.removeAdItem(shortcutInfo);
    }

    @Override
    public final void addScreens(ArrayList<View> arrayList) {
        super.addScreens(arrayList);
    }

    @Override
    public final void onDataSetChanged() {
        int currentScreenIndex = currentScreen;
        boolean wasEmpty = false;
        if (getScreenCount() == 0) {
            wasEmpty = true;
        }
        super.onDataSetChanged();
        if (adapter != null) {
            // Keeps the old page where possible: if it was at screen 7 and only 5 screens remain,
            // it moves to 4; if the view had no screens before, it starts at 0.
            int min = wasEmpty ? 0 : Math.min(currentScreenIndex, getScreenCount() - 1);
            setCurrentScreen(min);
            // new items on the same page come into sight too (the screen index may not change)
            refreshVisibleItems(currentScreen);
        }
    }

    @Override
    public final void onScreenAdded(View view) {
    }

    public void setLauncher(Launcher launcher2) {
        this.launcher = launcher2;
    }
}
