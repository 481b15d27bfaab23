package com.xiaomi.ad.mediationconfig.internal;

import android.os.IInterface;

/**
 * Binder interface of the remote config service. getConfig returns a JSON array whose objects
 * carry a "ct" type; an empty result makes the caller fall back to the cache.
 */
public interface IMediationConfigProxy extends IInterface {
    String getConfig();
}
