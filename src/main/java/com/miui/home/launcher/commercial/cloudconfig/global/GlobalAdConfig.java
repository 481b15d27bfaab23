/*
 * Holds the global ad switches, starting from defaults and overwritten from a cloud control
 * response. applyConfigs walks the response's config entries and routes each one by tag id to a
 * folder toggle; a toggle is on when its entry does not close ads. canFolderSwitchOn and
 * requestWhenClickRefresh are set by GlobalGuessYouLikeAdManager, which reads and writes these
 * package-private fields under its own lock.
 */
package com.miui.home.launcher.commercial.cloudconfig.global;

import com.miui.home.launcher.commercial.cloudconfig.AdPolicy;
import com.miui.msa.global.guessyoulike.v1.GlobalCloudAdConfig;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;

import java.util.List;

public final class GlobalAdConfig extends AdPolicy {
    /**
     * Master switch, false by default, so no folder shows ads until a cloud response turns it on.
     */
    boolean canFolderSwitchOn = false;
    boolean gameFolderGuessYouLikeOn = true;
    boolean gameFolderPreinstallOn = true;
    boolean recommendFolderGuessYouLikeOn = true;
    boolean recommendFolderPreinstallOn = true;
    boolean requestWhenClickRefresh = false;
    SwitchConfig switchConfig = new SwitchConfig();
    boolean toolsFolderSwitchOnAsDefault = true;

    /**
     * Toggle and folder-count limit for ordinary untitled folders.
     */
    final class SwitchConfig {
        boolean enabled = false;
        int limitCount = 1;
    }

    final void applyConfigs(GlobalColudControlInfo globalColudControlInfo) {
        List<GlobalCloudAdConfig> configs = globalColudControlInfo.getConfigs();
        new StringBuilder("configs=").append(configs == null ? "null" : Integer.valueOf(configs.size()));
        // A null list leaves every field unchanged. Null entries and unrecognised tag ids are
        // skipped, and a later entry with the same tag overwrites an earlier one.
        if (configs != null) {
            for (GlobalCloudAdConfig globalCloudAdConfig : configs) {
                if (globalCloudAdConfig != null) {
                    String tagId = globalCloudAdConfig.getTagId();
                    boolean adOn = !globalCloudAdConfig.isCloseAd();
                    int count = globalCloudAdConfig.getCount();
                    if ("1.302.4.15".equals(tagId)) {
                        this.recommendFolderGuessYouLikeOn = adOn;
                        new StringBuilder("mIsRecommendFolderGuessYouLikeAdsOn=").append(this.recommendFolderGuessYouLikeOn);
                    } else if ("1.302.4.9".equals(tagId)) {
                        this.toolsFolderSwitchOnAsDefault = adOn;
                        new StringBuilder("mIsToolsFolderSwitchOnAsDefault=").append(this.toolsFolderSwitchOnAsDefault);
                    } else if ("1.302.4.10".equals(tagId)) {
                        this.switchConfig.enabled = adOn;
                        new StringBuilder("mIsSwitchOnAsDefault=").append(this.switchConfig.enabled);
                        // Only this tag carries a count; it bounds how many untitled folders can
                        // show ads.
                        this.switchConfig.limitCount = count;
                        new StringBuilder("mLimitCount=").append(this.switchConfig.limitCount);
                    } else if ("1.302.4.17".equals(tagId)) {
                        this.gameFolderGuessYouLikeOn = adOn;
                        new StringBuilder("mIsGameFolderGuessYouLikeAdsOn=").append(this.gameFolderGuessYouLikeOn);
                    } else if ("1.302.4.16".equals(tagId)) {
                        this.gameFolderPreinstallOn = adOn;
                        new StringBuilder("mIsGameFolderPreinstallAdsOn=").append(this.gameFolderPreinstallOn);
                    } else if ("1.302.4.14".equals(tagId)) {
                        this.recommendFolderPreinstallOn = adOn;
                        new StringBuilder("mIsRecommendFolderPreinstallAdOn=").append(this.recommendFolderPreinstallOn);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.requestWhenClickRefresh;
    }
}
