package com.xiaomi.settingsdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the ROM cloud-backup service base. A plain device has no cloud-backup app to bind
 * it, so it offers no binder; the app names its backup handler (getBackupImpl).
 */
public abstract class CloudBackupServiceBase extends Service {
    public abstract ICloudBackup getBackupImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
