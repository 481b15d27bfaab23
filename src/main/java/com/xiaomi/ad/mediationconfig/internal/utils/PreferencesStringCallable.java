/*
 * Reads one string preference from the wrapper's SharedPreferences and returns defaultValue when
 * the key is absent; as a Callable it can be wrapped in a FutureTask for runWithTimeout.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import java.util.concurrent.Callable;

public final class PreferencesStringCallable implements Callable {

    final SharedPreferencesWrapper wrapper;
    final String defaultValue;
    final String key;

    public PreferencesStringCallable(SharedPreferencesWrapper wrapper, String key, String defaultValue) {
        this.wrapper = wrapper;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object call() {
        return wrapper.preferences.getString(key, defaultValue);
    }
}
