package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;

/** Puts a shortcut another app asked to pin on the home screen, in the first free cell of the current screen. */
public final class InstallShortcutReceiver {
    private InstallShortcutReceiver() {
    }

    /**
     * The pin request is accepted first (the app learns its shortcut is pinned); the item then
     * gets its row and its icon on the launcher's thread. Nothing happens when the request is no
     * longer valid or no cell is free.
     */
    public static void installShortcut(Context context, PinItemRequestCompat request, ShortcutInfo2 info, String packageName, int itemType) {
        if (request != null && !(request.isValid() && request.accept())) {
            return;
        }
        info.itemType = itemType;
        info.shortcutPackage = packageName;
        new Handler(Looper.getMainLooper()).post(() -> {
            Launcher launcher = LauncherCore.getInstance(context).launcher;
            CellLayout.CellInfo cell = launcher != null ? launcher.getCellForItem(0, 0, 1, 1, true) : null;
            if (cell == null) {
                return;
            }
            info.container = cell.container;
            info.screenId = cell.screenId;
            info.cellX = cell.cellX;
            info.cellY = cell.cellY;
            LauncherCore.getInstance(context).launcherReceiver.addItemToDatabase(context, info);
            launcher.addItem(info, true);
        });
    }
}
