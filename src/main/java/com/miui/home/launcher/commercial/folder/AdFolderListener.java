/*
 * Callbacks that a folder's ad logic receives when an ad item is added, ads are cleared or
 * refreshed, or a package is added or removed.
 */
package com.miui.home.launcher.commercial.folder;

import com.miui.home.launcher.AppItemInfo;

public abstract class AdFolderListener {
    public abstract void onAdAdded(AppItemInfo appItemInfo);

    public abstract void onAdsCleared();

    public abstract void onAdsRefreshed();

    public abstract void onPackageAdded(String packageName);

    public abstract void onPackageRemoved(String packageName);
}
