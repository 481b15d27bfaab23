/*
 * Abstract base for the launcher's backup agents; it overrides file restore only to hand each
 * restored file unchanged to the framework BackupAgent's default handling.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupAgent;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public abstract class BaseBackupAgent extends BackupAgent {
    @Override
    protected void onRestoreFile(ParcelFileDescriptor data, long size, int type, String key, String path, long mode, long mtime) throws IOException {
        super.onRestoreFile(data, size, type, key, path, mode, mtime);
    }
}
