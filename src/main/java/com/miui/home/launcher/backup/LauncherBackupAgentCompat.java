/*
 * Backup agent that forwards each backup and restore callback to a LauncherBackupAgentInMiui
 * delegate, which is created only when LauncherUtils2 reports a MIUI system. Without the delegate,
 * key/value backup and restore do nothing, while full backup and file restore fall back to the
 * framework BackupAgent behaviour. The delegate gets this agent as its base context when it is
 * constructed, so it runs with this agent's context.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Keep;

import com.miui.home.launcher.util.LauncherUtils2;

import java.io.IOException;

@Keep
public class LauncherBackupAgentCompat extends BaseBackupAgent {
    public static boolean sIsRestoring;
    private LauncherBackupAgentInMiui mLauncherBackupAgentInMiui;

    public LauncherBackupAgentCompat() {
        if (LauncherUtils2.isMiuiSystem()) {
            mLauncherBackupAgentInMiui = new LauncherBackupAgentInMiui();
            // The delegate is created with new rather than by the framework, so it is given this
            // agent as its base context.
            mLauncherBackupAgentInMiui.attachBaseContext(this);
        }
    }

    public static boolean isRestoring() {
        return sIsRestoring;
    }

    @Override
    public void onBackup(ParcelFileDescriptor parcelFileDescriptor, BackupDataOutput backupDataOutput, ParcelFileDescriptor parcelFileDescriptor2) {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onBackup(parcelFileDescriptor, backupDataOutput, parcelFileDescriptor2);
        }
    }

    @Override
    public void onFullBackup(FullBackupDataOutput fullBackupDataOutput) throws IOException {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onFullBackup(fullBackupDataOutput);
            // Returning here keeps the framework's default full backup from also running after the
            // delegate's.
            return;
        }
        super.onFullBackup(fullBackupDataOutput);
    }

    @Override
    public void onRestore(BackupDataInput backupDataInput, int appVersionCode, ParcelFileDescriptor parcelFileDescriptor) {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onRestore(backupDataInput, appVersionCode, parcelFileDescriptor);
        }
    }

    @Override
    protected void onRestoreFile(ParcelFileDescriptor dataFd, long size, int type, String domain, String path, long mode, long mtime) throws IOException {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.restoreFile(dataFd, size, type, domain, path, mode, mtime);
        } else {
            // Without the delegate, restored files go through the default path in BaseBackupAgent.
            super.onRestoreFile(dataFd, size, type, domain, path, mode, mtime);
        }
    }
}
