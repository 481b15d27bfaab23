package com.miui.home.launcher.cloudbackup;

import com.xiaomi.settingsdk.backup.ICloudBackup;

/**
 * The launcher's handler for the ROM's cloud backup. The files themselves go through
 * BackupRestoreHomeService, which the cloud backup app binds.
 */
public class LauncherCloudBackupImpl implements ICloudBackup {
}
