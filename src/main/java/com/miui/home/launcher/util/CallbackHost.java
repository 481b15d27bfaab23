/*
 * Holds one Callback, which can be set, fired on trigger and cleared.
 */
package com.miui.home.launcher.util;

public interface CallbackHost {
    void clear();

    void setCallback(Callback callback);

    void trigger();
}
