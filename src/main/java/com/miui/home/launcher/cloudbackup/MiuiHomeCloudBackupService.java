/*
 * Cloud backup service built on CloudBackupServiceBase that wraps its base context with
 * LocaleContextUtils and supplies a LauncherCloudBackupImpl as its backup implementation.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.Context;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;

public class MiuiHomeCloudBackupService extends CloudBackupServiceBase {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextUtils.wrapContext(context));
    }

    @Override
    public ICloudBackup getBackupImpl() {
        // Creates a new LauncherCloudBackupImpl on every call.
        return new LauncherCloudBackupImpl();
    }
}
