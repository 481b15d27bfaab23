/*
 * Listens for the market's download-start broadcast and, when the named folder is the one open
 * with its recommend strip visible, removes the icon whose appId matches from both the strip and
 * the folder's RecommendManager. The launcher field must be set for anything to happen.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.commercial.AdShortcutItem;

public final class RecommendReceiver extends BroadcastReceiver {
    private static RecommendReceiver instance;
    public Launcher launcher;

    /**
     * One shared receiver, created on the first call.
     */
    public static RecommendReceiver getInstance() {
        if (instance == null) {
            instance = new RecommendReceiver();
        }
        return instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"com.xiaomi.market.DesktopRecommendDownloadStart".equals(intent.getAction()) || this.launcher == null) {
            return;
        }
        // -1 is the default when the extra is missing.
        long longExtra = intent.getLongExtra("folderId", -1);
        // The folder must exist, be showing, and be the one held by the folder cling.
        if (this.launcher.getFolder(longExtra) != null && this.launcher.isFolderShowing() && this.launcher.folderCling.getFolderId() == longExtra) {
            String stringExtra = intent.getStringExtra("appId");
            SmallIconsRecommendScreen recommendScreen = this.launcher.folderCling.getRecommendScreen();
            if (recommendScreen.recommendApps.getVisibility() == View.VISIBLE) {
                RecommendAppsThumbnailView apps = recommendScreen.recommendApps;
                for (int i = 0; i < apps.getScreenCount(); i++) {
                    View childAt = apps.getChildAt(i);
                    // Only the first match is removed; the method returns there.
                    if (stringExtra.equals(((AdShortcutItem) childAt.getTag()).appId)) {
                        apps.removeItemView(childAt, apps.launcher.folderCling.getFolderInfo().recommendManager);
                        return;
                    }
                }
            }
        }
    }
}
