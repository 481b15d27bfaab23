/*
 * Consumer that takes a newly loaded icon for one component and pushes it to each place the
 * launcher shows that app. It updates matching shortcuts in the items snapshot and matching
 * AppInfo entries in the cache snapshot. It then refreshes the ShortcutIcon children now in the
 * all-apps recycler views and the hidden-apps view if present. Finally it refreshes the
 * container's color filter. A null drawable does nothing.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;

import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

final class Launcher$45 implements Consumer {
    final ComponentName componentName;

    final Launcher this$0;

    Launcher$45(Launcher launcher, ComponentName componentName) {
        this.this$0 = launcher;
        this.componentName = componentName;
    }

    @Override
    public final void accept(Object loadedIcon) {
        Drawable drawable = (Drawable) loadedIcon;
        List items;
        if (drawable != null) {
            // Matching is by equality of componentName with the captured component; walking
            // snapshots keeps the loops independent of later list changes.
            items = this.this$0.getItemsSnapshot();
            int itemCount = items.size();

            for(int index = 0; index < itemCount; ++index) {
                ShortcutInfo2 shortcut = (ShortcutInfo2)items.get(index);
                if (this.componentName.equals(shortcut.componentName)) {
                    Workspace.updateShortcutIcon(shortcut, drawable);
                }
            }

            Iterator appIterator = this.this$0.getCacheSnapshot().iterator();

            while(appIterator.hasNext()) {
                AppInfo appInfo = (AppInfo)appIterator.next();
                if (this.componentName.equals(appInfo.componentName)) {
                    AllAppsContainerView.setAppIcon(appInfo, drawable);
                }
            }

            AllAppsContainerView container = this.this$0.allAppsContainer;
            List recyclerViews = container.allAppsContentView.getAllRecyclerView();
            int recyclerCount = recyclerViews.size();

            for(int index = 0; index < recyclerCount; ++index) {
                AllAppsRecyclerView recyclerView = (AllAppsRecyclerView)recyclerViews.get(index);
                int childCount = recyclerView.getChildCount();

                for(int childIndex = 0; childIndex < childCount; ++childIndex) {
                    View child = recyclerView.getChildAt(childIndex);
                    // Every ShortcutIcon child whose tag is an ItemInfo is rebound and redrawn,
                    // not only those for this component; the tag is read as ShortcutInfo2.
                    if (child instanceof ShortcutIcon && child.getTag() instanceof ItemInfo) {
                        ShortcutInfo2 tag = (ShortcutInfo2)child.getTag();
                        ShortcutIcon icon = (ShortcutIcon)child;
                        icon.updateInfo(MainApplication.getLauncher(), tag);
                        icon.refreshIcon();
                    }
                }
            }

            // The hidden-apps view may not exist, so its icons are refreshed only when it is
            // present.
            if (container.hideAppsContainerView != null) {
                container.hideAppsContainerView.contentContainer.contentView.refreshIcons();
            }

            // The color filter is refreshed last, after all icons have been replaced.
            container.refreshColorFilterAsync();
        }

    }
}
