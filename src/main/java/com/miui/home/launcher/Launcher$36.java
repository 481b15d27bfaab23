/*
 * Handles the end of an install progress for one shortcut, using the boolean held by ValueHolder.
 * If progress is finished and the value is false, the shortcut is deleted from the database and
 * removed from the launcher. Otherwise, unless installStatus is 11, the progress is cleared and
 * reset. The folder or group holding the shortcut is then refreshed and its database row is
 * updated.
 */
package com.miui.home.launcher;

import android.util.Log;

import com.miui.home.launcher.util.ValueHolder;

final class Launcher$36 extends ValueHolder<Boolean> {
    final ShortcutInfo2 shortcut;
    final Launcher this$0;

    Launcher$36(Launcher launcher, ShortcutInfo2 shortcut) {
        this.this$0 = launcher;
        this.shortcut = shortcut;
    }

    @Override
    public final void run() {
        if (InstallProgressUtils.isProgressFinished(this.shortcut) && !getValue().booleanValue()) {
            LauncherModel.deleteItemFromDatabase(this.this$0, this.shortcut);
            // installTask is cleared before removal, so the removed shortcut no longer refers to
            // its install.
            this.shortcut.installTask = null;
            StringBuilder message = new StringBuilder("remove icon on progress finished for app ");
            Log.i("Launcher", message.append(this.shortcut.getLabel()).toString());
            Launcher.removeShortcut(this.this$0, this.shortcut);
        } else if (this.shortcut.installStatus != 11) {
            this.shortcut.clearProgress();
            this.shortcut.getProgressInfo().pkgName = "-1";
            this.shortcut.progress = -5;
            ShortcutInfo2 item = this.shortcut;
            this.shortcut.installStatus = 0;
            // A folder takes priority; the group is updated only when the shortcut is not in a
            // folder.
            FolderInfo folder = this.this$0.getFolderForItem(item);
            if (folder != null) {
                folder.refreshAdapter();
            } else if (this.shortcut.getGroup() != null) {
                ShortcutGroup group = this.shortcut.getGroup();
                group.updateItem(this.this$0, this.shortcut);
            }

            // The database row is updated whether a folder, a group or neither was refreshed.
            LauncherModel.updateItemInDatabase(this.this$0, this.shortcut);
        }

    }
}
