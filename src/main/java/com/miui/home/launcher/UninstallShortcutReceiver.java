/*
 * Removes launcher shortcuts named by uninstall-shortcut broadcasts. onReceive ignores non-MIUI
 * systems, other actions, and the case where no launcher exists yet, and does the work on the
 * launcher's UI thread. Intents without a shortcut_id take the legacy path, matched by sender and
 * shortcut name; intents with one are matched by sender, shortcut id and user. On both paths the
 * quick-cleanup and deep-clean shortcuts are recognised and removed by their own launcher methods.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!LauncherUtils2.isMiuiSystem()){
            Log.w("UninstallShortcutRec", "we will not support 'com.miui.home.launcher.action.UNINSTALL_SHORTCUT' when none miui.");
            return;
        }
        if(!"com.miui.home.launcher.action.UNINSTALL_SHORTCUT".equals(intent.getAction()))
            return;
        LauncherApplication app = MainApplication.getDelegate(context);
        Launcher launcher = LauncherCore.getInstance(app).launcher;
        // Without a launcher instance the broadcast is dropped; nothing here stores it for later.
        if(launcher == null){
            Log.e("UninstallShortcutRec", "Launcher is not ready,process later");
            return;
        }
        launcher.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Checked again on the UI thread, since the receiver or launcher may be gone by
                // the time this runs.
                if(LauncherCore.getInstance(app).launcherReceiver == null || launcher.isDestroyed()) return;
                // Retry until the launcher has finished creating
                if(launcher.isCreating) {
                    // The same Runnable is reposted on the workspace every 100 ms while isCreating
                    // stays true; there is no retry limit.
                    launcher.workspace.postDelayed(this, 100L);
                    return;
                }
                // A missing or empty shortcut_id selects the legacy path, which always returns
                // without reaching the id-based removal below.
                if(TextUtils.isEmpty(intent.getStringExtra("shortcut_id"))) {
                    // If legacy removal isn't supported, such a broadcast changes nothing.
                    if (LauncherUtils2.isLegacyUninstallSupported()) {
                        String sender = LauncherUtils.getSender(intent);
                        Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
                        if (shortcutIntent != null) {
                            if ("miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT".equals(shortcutIntent.getAction())) {
                                launcher.removeQuickCleanupShortcut(context);
                                return;
                            }
                            if ("com.android.securitycenter.CREATE_DEEP_CLEAN_SHORTCUT".equals(shortcutIntent.getAction())) {
                                launcher.removeDeepCleanShortcut(context);
                                return;
                            }
                            String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
                            if (shortcutIntent != null && name != null) {
                                // Removal is posted to the workspace rather than run inline, and
                                // needs both the shortcut intent and its name.
                                launcher.workspace.post(() -> launcher.removeLegacyShortcut(sender, name, context));
                            }
                        }
                    }
                    return;
                }
                UserHandle userHandle = (UserHandle) intent.getParcelableExtra("android.intent.extra.USER");
                String shortcutId = intent.getStringExtra("shortcut_id");
                String sender = LauncherUtils.getSender(intent);
                // When the user extra is absent, the process's own user is used.
                int userId = LauncherUtils.getUserId(userHandle == null ? android.os.Process.myUserHandle() : userHandle);
                // Both id and sender are required; if either is empty, nothing is removed.
                if (!TextUtils.isEmpty(shortcutId) && !TextUtils.isEmpty(sender)) {
                    if (LauncherUtils2.isQuickCleanupShortcut(shortcutId, sender)) {
                        // Unlike the legacy path, these cleanup removals are passed the launcher
                        // rather than the receiver's context.
                        launcher.removeQuickCleanupShortcut(launcher);
                        return;
                    }
                    if (LauncherUtils2.isDeepCleanShortcut(shortcutId, sender)) {
                        launcher.removeDeepCleanShortcut(launcher);
                        return;
                    }
                    List<ShortcutInfo2> shortcuts = launcher.findWorkspaceItems(sender, shortcutId, userId);
                    if (!shortcuts.isEmpty()) {
                        // Every matching shortcut is removed, not only the first: its row, then its
                        // icon.
                        for (ShortcutInfo2 shortcut : shortcuts) {
                            LauncherModel.deleteItemFromDatabase(launcher, shortcut);
                        }
                        // The matches are copied into a new list before being handed to
                        // removeItems.
                        launcher.removeItems(new ArrayList<>(shortcuts));
                    }
                }
            }
        });
    }
}
