package com.miui.launcher.common;

import android.content.pm.IPackageDeleteObserver;

/** The package manager's delete callback, handed on to onPackageDeleted (1 = deleted). */
public abstract class PackageDeleteObserverDelegate extends IPackageDeleteObserver.Stub {
    @Override
    public void packageDeleted(String packageName, int returnCode) {
        onPackageDeleted(packageName, returnCode);
    }

    public abstract void onPackageDeleted(String packageName, int returnCode);
}
