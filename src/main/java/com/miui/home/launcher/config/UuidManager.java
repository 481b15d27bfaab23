package com.miui.home.launcher.config;

import android.text.TextUtils;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class UuidManager {
    // A new id is made when none is stored or the stored one was not used for 90 days.
    public static String getUuid() {
        long expireTime = DefaultPrefManager.sInstance.getUUidExpire() + TimeUnit.DAYS.toMillis(90);
        String uUid = DefaultPrefManager.sInstance.getUUid();
        boolean expired = false;
        // An empty stored id counts as expired whatever its age.
        if (expireTime < System.currentTimeMillis() || TextUtils.isEmpty(uUid)) {
            expired = true;
        }
        if (expired) {
            uUid = UUID.randomUUID().toString();
            DefaultPrefManager.sInstance.setUUid(uUid);
        }
        // Runs on every call, whether or not a new id was made.
        DefaultPrefManager.sInstance.setUUidExpire();
        return uUid;
    }
}
