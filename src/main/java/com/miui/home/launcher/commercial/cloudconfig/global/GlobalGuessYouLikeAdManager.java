/*
 * Global ad manager that keeps a GlobalAdConfig current and answers per-folder ad questions from
 * it. A config update broadcast makes onConfigUpdated fetch the cloud control info on an IO thread
 * and apply it; failures are only printed. applyCloudConfig, isShowable and isFolderAllowed all
 * synchronize on the manager, so a folder check never sees a half-applied config. The single
 * instance is reached through GlobalAdManagerHolder.
 */
package com.miui.home.launcher.commercial.cloudconfig.global;

import android.text.TextUtils;

import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.miui.home.launcher.commercial.cloudconfig.AdPolicy;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Callable;

public final class GlobalGuessYouLikeAdManager extends AdManager {
    private GlobalAdConfig config = new GlobalAdConfig();

    private GlobalGuessYouLikeAdManager() {
    }

    @Override
    public final void onConfigUpdated() {
        // fromCallable runs the blocking fetch off the caller's thread. With no observeOn,
        // applyCloudConfig also runs on that IO thread and relies on the lock to stay consistent
        // with readers on other threads.
        Observable.fromCallable((Callable<GlobalColudControlInfo>) () -> fetchCloudControl()).subscribeOn(Schedulers.io())
                .subscribe((Consumer<GlobalColudControlInfo>) info -> applyCloudConfig(info), (Consumer<Throwable>) th -> logError(th));
    }

    private static GlobalColudControlInfo fetchCloudControl() {
        return GlobalGuessYouLikeAdHelper.getInstance(MainApplication.getInstance()).getGlobalColudControl();
    }

    private synchronized void applyCloudConfig(GlobalColudControlInfo globalColudControlInfo) {
        // A null response keeps the previous config values.
        if (globalColudControlInfo != null) {
            GlobalAdConfig globalAdConfig = this.config;
            if (globalColudControlInfo != null) {
                globalAdConfig.canFolderSwitchOn = !globalColudControlInfo.isCloseAd();
                new StringBuilder("mCanFolderSwitchOnAsDefault=").append(globalAdConfig.canFolderSwitchOn);
                // The refresh mode counts as enabled only for the exact string "query".
                globalAdConfig.requestWhenClickRefresh = "query".equals(globalColudControlInfo.getRefresh());
                new StringBuilder("mIsRequestWhenClickRefresh=").append(globalAdConfig.requestWhenClickRefresh);
                globalAdConfig.applyConfigs(globalColudControlInfo);
            }
        }
    }

    private static void logError(Throwable th) {
        th.printStackTrace();
    }

    @Override
    public final synchronized boolean isShowable(FolderInfo folderInfo) {
        Launcher launcher;
        if (folderInfo == null) {
            return false;
        }
        if (folderInfo.isAdExcluded()) {
            return false;
        }
        if (folderInfo.isRecommendFolder()) {
            GlobalAdConfig globalAdConfig = this.config;
            return (globalAdConfig.recommendFolderGuessYouLikeOn || globalAdConfig.recommendFolderPreinstallOn) && globalAdConfig.canFolderSwitchOn;
        } else if (folderInfo.isToolsFolder()) {
            GlobalAdConfig globalAdConfig = this.config;
            return globalAdConfig.toolsFolderSwitchOnAsDefault && globalAdConfig.canFolderSwitchOn;
        } else if (folderInfo.isGameFolder()) {
            GlobalAdConfig globalAdConfig = this.config;
            return (globalAdConfig.gameFolderGuessYouLikeOn || globalAdConfig.gameFolderPreinstallOn) && globalAdConfig.canFolderSwitchOn;
        } else {
            boolean switchOn = this.config.switchConfig.enabled && this.config.canFolderSwitchOn;
            if (!switchOn || (launcher = MainApplication.getLauncher()) == null) {
                return false;
            }
            // Only the first untitled folders, ordered by id, up to the configured limit get ads
            ArrayList folders = new ArrayList(launcher.folderInfos.values());
            ArrayList untitledFolders = new ArrayList();
            Iterator it = folders.iterator();
            while (it.hasNext()) {
                FolderInfo candidate = (FolderInfo) it.next();
                if (candidate != null && TextUtils.isEmpty(candidate.titleKey)) {
                    untitledFolders.add(candidate);
                }
            }
            Collections.sort(untitledFolders, this.sortComparator);
            int min = Math.min(untitledFolders.size(), this.config.switchConfig.limitCount);
            for (int i = 0; i < min; i++) {
                FolderInfo eligible = (FolderInfo) untitledFolders.get(i);
                if (folderInfo.id == eligible.id) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Orders folders by ascending id.
     */
    private Comparator<FolderInfo> sortComparator = (first, second) -> compareByPosition(first, second);

    private static int compareByPosition(FolderInfo first, FolderInfo second) {
        return (int) (first.id - second.id);
    }

    @Override
    public final AdPolicy getPolicy() {
        // Returns the live config object, so callers see later updates.
        return this.config;
    }

    @Override
    public final synchronized boolean isFolderAllowed(FolderInfo folderInfo) {
        // Stricter than isShowable for recommend and game folders: only the guess-you-like toggle
        // counts, not the preinstall one, and the ad-excluded check is not applied to them. Other
        // folders, tools folders included, defer to isShowable, which re-enters the same lock.
        if (folderInfo == null) {
            return false;
        }
        if (folderInfo.isRecommendFolder()) {
            GlobalAdConfig globalAdConfig = this.config;
            return globalAdConfig.recommendFolderGuessYouLikeOn && globalAdConfig.canFolderSwitchOn;
        } else if (folderInfo.isGameFolder()) {
            GlobalAdConfig globalAdConfig2 = this.config;
            return globalAdConfig2.gameFolderGuessYouLikeOn && globalAdConfig2.canFolderSwitchOn;
        } else {
            return isShowable(folderInfo);
        }
    }

    @Override
    public final String getUpdateAction() {
        // Broadcast action that triggers a reload of the cloud config.
        return "miui.intent.action.ad.GLOBAL_CLOUD_CONFIG_UPDATING";
    }

    public static final class GlobalAdManagerHolder {
        /**
         * Built on first access to the holder; the private constructor keeps this the only
         * instance.
         */
        private static final GlobalGuessYouLikeAdManager instance = new GlobalGuessYouLikeAdManager();

        public static GlobalGuessYouLikeAdManager getInstance() {
            return instance;
        }
    }
}
