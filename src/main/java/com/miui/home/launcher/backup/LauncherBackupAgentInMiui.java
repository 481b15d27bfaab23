/*
 * Supplies the files for a full backup and wraps each file restore so the rest of the launcher can
 * tell a restore is running and reload afterwards.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.miui.home.launcher.LauncherDatabaseConfig;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;

import java.io.File;
import java.io.IOException;

/**
 * The backup of the ROM's backup app: the launcher's databases and preferences as whole files
 * (full backup); no key-value data. A restored file replaces the local one and the provider reads
 * the files again.
 */
public class LauncherBackupAgentInMiui extends BackupAgent {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        // The folder that holds the main launcher database; the second database is looked for
        // beside it.
        File databases = getDatabasePath(LauncherDatabaseConfig.getDatabaseName()).getParentFile();
        backupIfExists(new File(databases, LauncherDatabaseConfig.getDatabaseName()), data);
        backupIfExists(new File(databases, "apps_data.db"), data);
        // listFiles gives null when the folder is missing or unreadable, and then no preferences
        // are backed up.
        File[] prefs = new File(getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File pref : prefs) {
                backupIfExists(pref, data);
            }
        }
    }

    private void backupIfExists(File file, FullBackupDataOutput data) {
        // Missing paths and directories are skipped rather than passed to fullBackupFile.
        if (file.isFile()) {
            fullBackupFile(file, data);
        }
    }

    public void restoreFile(ParcelFileDescriptor data, long size, int type, String domain, String path,
                            long mode, long mtime) throws IOException {
        // The flag is set only for the duration of this one file's restore.
        LauncherBackupAgentCompat.sIsRestoring = true;
        try {
            onRestoreFile(data, size, type, domain, path, mode, mtime);
        } finally {
            LauncherBackupAgentCompat.sIsRestoring = false;
            LauncherProvider provider = MainApplication.getDelegate(this).launcherProvider;
            if (provider != null) {
                provider.reload();
            }
        }
    }
}
