/*
 * Handles a drag onto the uninstall target in a mode where removal is handed to the system's
 * package uninstall screen. On drag start with a single item, it resolves the app behind the item.
 * It refuses apps flagged as system apps with a toast, and otherwise launches an ACTION_DELETE
 * activity. A runnable posted to the launcher's bind queue then checks whether the package still
 * exists, and either removes the item or dismisses it. The target never takes drops or drags, and
 * it accepts exactly one removable item.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.mi.launcher.analytics.AnalyticsEvent;

public final class SystemAppUninstallController extends UninstallDropHandler {
    public SystemAppUninstallController(DropTargetBar parent) {
        super(parent);
    }

    @Override
    public void onDragStart(DragGroup dragInfo) {
        Intent intent;
        // Multi-item drags are ignored entirely: nothing is cancelled or started.
        if (!dragInfo.hasMultipleViews()) {
            ItemInfo itemInfo = dragInfo.getCurrentDragInfo();
            if (itemInfo != null) {
                ComponentName componentName = null;
                UserHandle user = null;
                // Items of this type are not uninstalled. Their folder's commercialProvider is
                // told about the package, and handling stops.
                if (itemInfo.itemType == 15) {
                    launcher.getFolder(itemInfo.container).commercialProvider.onPackageAdded(((ShortcutInfo2) itemInfo).getPackageName());
                    return;
                }
                Launcher launcher = this.launcher;
                if (itemInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) itemInfo;
                    intent = appInfo.intent;
                    user = appInfo.getUser();
                } else if (itemInfo instanceof ShortcutInfo2) {
                    ShortcutInfo2 shortcutInfo = (ShortcutInfo2) itemInfo;
                    if (shortcutInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        intent = shortcutInfo.intent;
                        user = shortcutInfo.getUser();
                    } else {
                        intent = null;
                    }
                } else {
                    intent = null;
                }
                // componentName stays null when there is no intent, when the activity can't be
                // resolved for that user, or when the app carries ApplicationInfo.FLAG_SYSTEM.
                if (intent != null) {
                    LauncherActivityInfo activityInfo = LauncherAppsCompat.getInstance(launcher).resolveActivity(intent, user);
                    if (activityInfo != null && (activityInfo.getApplicationInfo().flags & 1) == 0) {
                        componentName = activityInfo.getComponentName();
                    }
                }
                int uninstallStarted = 0;
                if (componentName == null) {
                    Toast.makeText(launcher, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
                } else {
                    // The package URI carries the activity class as its fragment. NEW_TASK runs
                    // the screen in its own task, and EXCLUDE_FROM_RECENTS keeps it out of the
                    // recents list.
                    Intent deleteIntent = new Intent("android.intent.action.DELETE", Uri.fromParts(
                            "package", componentName.getPackageName(),
                            componentName.getClassName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    deleteIntent.putExtra("android.intent.extra.USER", itemInfo.getUser());
                    launcher.startActivity(deleteIntent);
                    uninstallStarted = 1;
                }
                UserHandle itemUser = itemInfo.getUser();
                if (uninstallStarted != 0) {
                    ComponentName name = componentName;
                    // The outcome is checked later on the launcher's bind queue, because the
                    // uninstall screen completes on its own after this method returns.
                    launcher.postBindRunnable(() ->
                            finishUninstall(launcher, name, itemUser, itemInfo));
                    return;
                } else {
                    // Nothing was launched, so the drag of this item is cancelled.
                    cancelItem(itemInfo);
                    return;
                }
            }
        }
    }


    /**
     * A null ApplicationInfo for the package under the item's user means the package is gone. In
     * that case the item is removed and the event is reported with the current action, which is
     * then cleared. Otherwise the item is dismissed instead.
     */
    private void finishUninstall(Launcher launcher, ComponentName componentName, UserHandle user, ItemInfo info) {
        if (LauncherAppsCompat.getInstance(launcher)
                .getApplicationInfo(componentName.getPackageName(), 8192, user) == null) {
            uninstallItem(info);
            AnalyticsEvent.create("Uninstall_app").put("type", action).send();
            setAction("");
            return;
        }
        dismissItem(info);
    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean acceptsItems(ItemInfo[] mItems) {
        if (mItems.length == 1) {
            return canRemove(mItems[0]);
        }
        return false;
    }
}
