/*
 * Keeps the cached app list of an InstalledApps current by clearing it on package broadcasts, so
 * that the list is reread on next use.
 */
package io.branch.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Drops the installed apps it was given when a package is added, removed or changed.
 */
public final class PackageMonitor extends BroadcastReceiver {
    private InstalledApps apps;

    public final void register(InstalledApps apps) {
        this.apps = apps;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        apps.context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only drops the cache; the package manager is queried again on the next getApps call.
        apps.reset();
    }
}
