/*
 * Checks a parsed server reply and, when it carries a newer keyword list, stores its version and
 * cache time in the shared preferences, rewrites the keyword file and notifies Observable
 * observers. ConfigLoader.handleResponse calls updateConfig after Base64-decoding the keywords
 * field. The version stored by one call is the baseline the next call must exceed. For example,
 * status "0", message "updated" and version "5" against a stored 3 is accepted, but version "3" is
 * rejected.
 */
package com.xiaomi.miglobaladsdk.blacklist;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Observable;

public final class BlacklistConfigUpdater extends Observable {
    ConfigStorage storage;

    BlacklistConfigUpdater(Context context) {
        storage = new ConfigStorage(context);
    }

    /**
     * Returns -1 for a missing or non-numeric status, so such a reply never passes the status == 0
     * check.
     */
    private static int parseIntOrDefault(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parseLongOrDefault(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    final void updateConfig(Map<String, String> map) {
        boolean flag;
        long l;
        flag = false;
        l = System.currentTimeMillis();
        // The fetch time is stamped before validation, so even a rejected reply restarts the cache
        // window that shouldRefreshConfig checks.
        ConfigStorage.getPrefs().putLong("lastmodified", l);
        if (map != null && !map.isEmpty()) {
            int i = parseIntOrDefault(map.get("status"));
            String s = map.get("message");
            String s1 = map.get("keywords");
            // An unparsable version becomes -1 and is rejected, because the stored default is also
            // -1.
            long l1 = parseLongOrDefault(map.get("version"), -1L);

            long l2 = ConfigStorage.getVersion();
            // Only accept a successful response that carries a newer, non-empty keyword list
            if (i == 0 && "updated".equals(s) && l1 > l2 && 
                    !TextUtils.isEmpty(s1))
            {
                flag = true;
            }

        }
        if (!flag) {
            MLog.d("MiAdBlacklistConfig", "updateAdConfig : remote data is invalid");
            return;
        }
        // This value already passed the check above, so it is greater than previousVersion. It is
        // written before the file so that the catch below can roll it back.
        long version = parseLongOrDefault(map.get("version"), -1L);
        long previousVersion = ConfigStorage.getVersion();
        ConfigStorage.getPrefs().putLong("version", version);

        // A missing or non-numeric cacheTime is stored as defaultCacheTime, so shouldRefreshConfig
        // still sees a finite expiry.
        long cacheTime = parseLongOrDefault(map.get("cacheTime"), ConfigStorage.defaultCacheTime.longValue());
        ConfigStorage.getPrefs().putLong("cacheTime", cacheTime);

        ConfigStorage configstorage = storage;
        String s2 = map.get("keywords");
        // keywords was checked non-empty above, so this branch runs on every accepted reply.
        if (s2 != null) {
            try {
                // getBytes uses the platform default charset.
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(s2.getBytes());
                String s3 = configstorage.getFilePath();
                File file = new File(s3);
                // The file is recreated so the new keywords fully replace the old content. On
                // IOException, the previous version is restored and observers are not
                // notified.
                if (file.exists()) file.delete();
                file.createNewFile();
                FileUtils2.copyStreamToFile(bytearrayinputstream, file);
            } catch (IOException exception1) {
                exception1.printStackTrace();
                ConfigStorage.getPrefs().putLong("version", previousVersion);
                return;
            }
        }

        MLog.d("MiAdBlacklistConfig", "updateAdConfig");

        MLog.d("MiAdBlacklistConfig", "notifyAllObservers");
        // Observable skips notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

}
