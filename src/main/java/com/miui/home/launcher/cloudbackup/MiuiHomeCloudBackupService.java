package com.miui.home.launcher.cloudbackup;

import android.content.Context;

import com.mi.android.globallaunches.commonlib.util.ContextUtils;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;

public class MiuiHomeCloudBackupService extends CloudBackupServiceBase {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextUtils.wrapContext(context));
    }

    @Override
    public ICloudBackup getBackupImpl() {
        return new LauncherCloudBackupImpl();
    }
}
