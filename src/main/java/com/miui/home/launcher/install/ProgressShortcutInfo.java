/*
 * Tracks an install-progress shortcut: a state code, an animated displayed percentage, a status
 * text and an icon URI. updateProgress is the entry point for each update. It animates
 * displayProgress toward the new value, commits the state and text, and swaps the icon when a new
 * URI arrives, while refreshView picks which visible view, if any, redraws. A click opens the
 * store page or passes the item to InstallProgressUtils.
 */
package com.miui.home.launcher.install;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.InstallProgressUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;

public final class ProgressShortcutInfo extends AppItemInfo {
    public int displayProgress;
    public int progressState;
    public String progressText;
    public String storePackage;
    private final String tag = "ProShortInfo";
    /**
     * Created on the first animated update and then reused; each later update drops its listener
     * and cancels it before restarting it.
     */
    ValueAnimator progressAnimator = null;
    private boolean showProgress = true;

    public ProgressShortcutInfo() {
        this.progressState = -5;
        this.displayProgress = 0;
        this.itemType = 15;
        this.storePackage = "com.android.vending";
    }

    /**
     * Adds the icon URI as text and the component's package name. When the intent or its component
     * is missing, the package column is left out after a log line.
     */
    @Override
    public final void onAddToDatabase(Context context, ContentValues contentValues) {
        super.onAddToDatabase(context, contentValues);
        if (this.iconUri != null) {
            contentValues.put("iconResource", this.iconUri.toString());
        }
        if (this.intent == null || this.intent.getComponent() == null) {
            Log.d("ProgressShortcutInfo", "progress shortcut's intent or component is null");
        } else {
            contentValues.put("iconPackage", this.intent.getComponent().getPackageName());
        }
    }

    /**
     * The second argument is the new state: 0 to 100 is a percentage, and negatives are status
     * codes. The gate below reads progressState before it is overwritten, so animation needs the
     * previous state to be -1, -3, -4 or within 0 to 100.
     */
    public final void updateProgress(final Launcher launcher, final int oldProgress, String title, Uri uri) {
        int delta = 1;
        if (this.progressState != -1) {
            if (this.progressState != -3) {
                if (this.progressState != -4) {
                    if (this.progressState < 0 || this.progressState > 100) {
                        delta = 0;
                    }
                }
            }
        }
        if (delta != 0) {
            // Negative states never animate. -4 and -5 snap displayProgress to 100, while other
            // codes, or a percentage already on screen, leave it alone.
            if (oldProgress < 0 || this.displayProgress == oldProgress) {
                if (oldProgress == -4 || oldProgress == -5) {
                    this.displayProgress = 100;
                }
            } else {
                final int startProgress = this.displayProgress;
                // Going from 20 toward 60, delta2 is 40, so an animated value of 0.5 draws 20 + 40
                // * 0.5 = 40.
                final int delta2 = oldProgress - startProgress;
                if (this.progressAnimator == null) {
                    this.progressAnimator = new ValueAnimator();
                    this.progressAnimator.setInterpolator(new LinearInterpolator());
                    this.progressAnimator.setFloatValues(0.0f, 1.0f);
                } else {
                    this.progressAnimator.removeAllUpdateListeners();
                    this.progressAnimator.cancel();
                }
                this.progressAnimator.setDuration(550);
                this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        ProgressShortcutInfo.this.displayProgress = (int) (startProgress + delta2 * ((Float) valueAnimator.getAnimatedValue()).floatValue());
                        ProgressShortcutInfo.this.refreshView(launcher);
                    }
                });
                this.progressAnimator.start();
            }
        }
        // Commits the state and text and redraws once per change, whether or not an animation
        // started; a null title alone never counts as a text change.
        if (this.progressState != oldProgress || (title != null && !title.equals(this.progressText))) {
            this.progressText = title;
            this.progressState = oldProgress;
            refreshView(launcher);
        }
        // A new URI clears cachedIcon so the icon is rebuilt and saves the item. It then refreshes
        // the folder's adapter, or the item's own view when it is not in a folder.
        if (uri != null && (this.iconUri == null || !this.iconUri.equals(uri))) {
            this.iconUri = uri;
            this.cachedIcon = null;
            LauncherModel.updateItemInDatabase(launcher, this);
            FolderInfo folderInfo = launcher.getFolderForItem(this);
            if (folderInfo != null) {
                folderInfo.refreshAdapter();
            } else if (this.iconView != null) {
                this.iconView.updateInfo(launcher, this);
            }
        }
    }

    /**
     * An item with its own view is refreshed only when it is on the current screen, in the
     * hotseat, or in the folder that folderCling shows. Without a view, an open folder rebuilds
     * its adapter unless it is animating, and a closed folder on the current screen updates its
     * preview.
     */
    private void refreshView(Launcher launcher) {
        FolderInfo folderInfo = launcher.getFolderForItem(this);
        if (this.iconView != null) {
            if (this.screenId != launcher.workspace.getCurrentScreenId() && this.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT && (folderInfo == null || launcher.folderCling.getFolderId() != folderInfo.id)) {
                return;
            }
            this.iconView.refreshProgress();
            return;
        }
        if (folderInfo != null) {
            if (folderInfo.isOpened) {
                if (!launcher.isFolderAnimating()) {
                    folderInfo.refreshAdapter();
                }
            } else if (folderInfo.screenId == launcher.workspace.getCurrentScreenId() && folderInfo.folderIcon != null) {
                folderInfo.folderIcon.updatePreview();
            }
        }
    }

    /**
     * Returns true either way. A click the base class leaves unhandled opens the market details
     * page when the default store package is set, printing any launch exception. With any other
     * store, the click goes to InstallProgressUtils unless the state is still -5.
     */
    @Override
    public final boolean handleClick(Launcher launcher, View view) {
        if (!super.handleClick(launcher, view)) {
            if (TextUtils.equals(this.storePackage, "com.android.vending")) {
                try {
                    String packageName = getPackageName();
                    LauncherApplication.startLauncherActivityWithView(MainApplication.getCurrentDelegate(), new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + String.valueOf(packageName))), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.progressState != -5) {
                InstallProgressUtils.getInstance(launcher).onProgressShortcutClick(this);
            }
            return true;
        }
        return true;
    }
}
