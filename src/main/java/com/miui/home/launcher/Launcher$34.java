/*
 * Removes an app's shortcuts from the launcher and its database. findMatchingShortcuts supplies
 * candidates for the package and class name. Each candidate whose packageName equals the captured
 * package is deleted from the database and collected. removeItems then receives the whole
 * collected list once, after the loop.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class Launcher$34 implements Runnable {
    final Context val$context;
    final String val$packageName;
    final String val$className;

    final Launcher this$0;

    Launcher$34(Launcher launcher, String packageName, String className, Context context) {
        this.this$0 = launcher;
        this.val$packageName = packageName;
        this.val$className = className;
        this.val$context = context;
    }

    @Override
    public final void run() {
        ArrayList shortcuts = this.this$0.findMatchingShortcuts(this.val$packageName, this.val$className);
        ArrayList removed = new ArrayList();
        Iterator iterator = shortcuts.iterator();

        while(true) {
            ShortcutInfo2 shortcut;
            do {
                if (!iterator.hasNext()) {
                    this.this$0.removeItems(removed);
                    return;
                }

                shortcut = (ShortcutInfo2)iterator.next();
            } while(TextUtils.isEmpty(this.val$packageName) || !this.val$packageName.equals(shortcut.packageName));

            LauncherModel.deleteItemFromDatabase(this.val$context, shortcut);
            removed.add(shortcut);
        }
    }
}
