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
        // The fetch runs inside the RxJava chain. A result goes to applyCloudConfig, and any error
        // goes to logError instead of reaching the caller.
        Observable.fromCallable((Callable<GlobalColudControlInfo>) () -> fetchCloudControl()).subscribeOn(Schedulers.io())
                .subscribe((Consumer<GlobalColudControlInfo>) info -> applyCloudConfig(info), (Consumer<Throwable>) th -> logError(th));
    }

    private static GlobalColudControlInfo fetchCloudControl() {
        return GlobalGuessYouLikeAdHelper.getInstance(MainApplication.getInstance()).getGlobalColudControl();
    }

    private synchronized void applyCloudConfig(GlobalColudControlInfo globalColudControlInfo) {
        if (globalColudControlInfo != null) {
            GlobalAdConfig globalAdConfig = this.config;
            if (globalColudControlInfo != null) {
                // Cleared when the cloud marks ads closed, which turns off ads for every folder
                // type checked in isShowable.
                globalAdConfig.canFolderSwitchOn = !globalColudControlInfo.isCloseAd();
                new StringBuilder("mCanFolderSwitchOnAsDefault=").append(globalAdConfig.canFolderSwitchOn);
                // Only the exact value "query" enables it, and it backs getPolicy().isEnabled().
                globalAdConfig.requestWhenClickRefresh = "query".equals(globalColudControlInfo.getRefresh());
                new StringBuilder("mIsRequestWhenClickRefresh=").append(globalAdConfig.requestWhenClickRefresh);
                // Applies the per-tag entries after the global flags.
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
            // Either the guess-you-like flag or the preinstall flag is enough here.
            return (globalAdConfig.recommendFolderGuessYouLikeOn || globalAdConfig.recommendFolderPreinstallOn) && globalAdConfig.canFolderSwitchOn;
        } else if (folderInfo.isToolsFolder()) {
            GlobalAdConfig globalAdConfig2 = this.config;
            return globalAdConfig2.toolsFolderSwitchOnAsDefault && globalAdConfig2.canFolderSwitchOn;
        } else if (folderInfo.isGameFolder()) {
            GlobalAdConfig globalAdConfig3 = this.config;
            return (globalAdConfig3.gameFolderGuessYouLikeOn || globalAdConfig3.gameFolderPreinstallOn) && globalAdConfig3.canFolderSwitchOn;
        } else {
            boolean z = this.config.switchConfig.enabled && this.config.canFolderSwitchOn;
            if (!z || (launcher = MainApplication.getLauncher()) == null) {
                return false;
            }
            // Only the first untitled folders, ordered by id, up to the configured limit get ads
            ArrayList arrayList = new ArrayList(launcher.folderInfos.values());
            ArrayList arrayList2 = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FolderInfo folderInfo2 = (FolderInfo) it.next();
                if (folderInfo2 != null && TextUtils.isEmpty(folderInfo2.titleKey)) {
                    arrayList2.add(folderInfo2);
                }
            }
            Collections.sort(arrayList2, this.sortComparator);
            int min = Math.min(arrayList2.size(), this.config.switchConfig.limitCount);
            for (int i = 0; i < min; i++) {
                FolderInfo folderInfo3 = (FolderInfo) arrayList2.get(i);
                if (folderInfo.id == folderInfo3.id) {
                    return true;
                }
            }
            return false;
        }
    }

    private Comparator<FolderInfo> sortComparator = (folderInfo, folderInfo2) -> compareByPosition(folderInfo, folderInfo2);

    /**
     * Sorts ascending by id.
     */
    private static int compareByPosition(FolderInfo folderInfo, FolderInfo folderInfo2) {
        return (int) (folderInfo.id - folderInfo2.id);
    }

    @Override
    public final AdPolicy getPolicy() {
        return this.config;
    }

    @Override
    public final synchronized boolean isFolderAllowed(FolderInfo folderInfo) {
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
            // All other folders follow the same rule as isShowable.
            return isShowable(folderInfo);
        }
    }

    @Override
    public final String getUpdateAction() {
        // Constant, because the base constructor reads it before this object's fields are
        // initialized.
        return "miui.intent.action.ad.GLOBAL_CLOUD_CONFIG_UPDATING";
    }

    public static final class GlobalAdManagerHolder {
        private static final GlobalGuessYouLikeAdManager instance = new GlobalGuessYouLikeAdManager();

        public static GlobalGuessYouLikeAdManager getInstance() {
            return instance;
        }
    }
}
