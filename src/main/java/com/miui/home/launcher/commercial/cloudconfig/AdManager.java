/*
 * Base for ad managers that react to cloud config updates. The constructor registers a
 * ConfigReceiver for the subclass's getUpdateAction broadcast under an internal permission. Each
 * received broadcast calls onConfigUpdated, but only on global builds. AdManagerHolder exposes one
 * shared manager, the global guess-you-like one.
 */
package com.miui.home.launcher.commercial.cloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.cloudconfig.global.GlobalGuessYouLikeAdManager;
import com.miui.home.launcher.util.Utilities;

public abstract class AdManager {
    protected ConfigReceiver receiver = new ConfigReceiver();

    public abstract AdPolicy getPolicy();

    public abstract String getUpdateAction();

    public abstract boolean isFolderAllowed(FolderInfo folderInfo);

    public abstract void onConfigUpdated();

    // Reloads the ad config when the cloud config update broadcast arrives
    final class ConfigReceiver extends BroadcastReceiver {
        private ConfigReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Utilities.isGlobalVersion()) {
                AdManager.this.onConfigUpdated();
            }
        }
    }

    public abstract boolean isShowable(FolderInfo folderInfo);

    protected AdManager() {
        try {
            // Runs from the super constructor before subclass fields are initialised, so
            // getUpdateAction must not depend on them. A SecurityException leaves the receiver
            // unregistered but the manager still usable.
            MainApplication.getInstance().registerReceiver(this.receiver, new IntentFilter(getUpdateAction()), "miui.permission.USE_INTERNAL_GENERAL_API", null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static final class AdManagerHolder {
        /**
         * Created when the holder class is first loaded.
         */
        private static final AdManager instance = GlobalGuessYouLikeAdManager.GlobalAdManagerHolder.getInstance();

        public static AdManager getInstance() {
            return instance;
        }
    }
}
