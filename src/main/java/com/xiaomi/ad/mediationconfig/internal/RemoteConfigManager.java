/*
 * Holds the process-wide application context used for the config service, and builds the intent
 * that locates that service. CloudConfigFetcher uses the intent both to check that a service
 * resolves and to bind to it. The single instance is created lazily with the first non-null
 * context.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.Intent;

import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;

import java.security.InvalidParameterException;

class RemoteConfigManager {
    private static volatile RemoteConfigManager instance;
    Context appContext;

    private RemoteConfigManager(Context context) {
        appContext = context.getApplicationContext();
        // The staging broadcast is sent only once, when the first instance is built with the
        // staging flag already set.
        if (CloudConfigFetcher.stagingEnabled) {
            Intent intent = new Intent("com.xiaomi.ad.intent.STAGING_ON");
            appContext.sendBroadcast(intent);
        }
    }

    public static RemoteConfigManager getInstance(Context context) {
        if (context == null) {
            MLog.e("MediationConfigRemote", "the param context can not be null");
            // Unlike ConfigPreferences.getInstance, a null context throws here instead of
            // returning null.
            throw new InvalidParameterException("the param context can not be nul");
        }
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager(context);
                }
            }
        }
        return instance;
    }

    final Intent createServiceIntent() {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("miui.intent.action.MSA_MEDIATON_CONFIG");
        // The explicit package limits resolution to the service in the package that
        // MiuiDeviceUtils names.
        serviceIntent.setPackage(MiuiDeviceUtils.getMsaPackageName(appContext));
        return serviceIntent;
    }
}
