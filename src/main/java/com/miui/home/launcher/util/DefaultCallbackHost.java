/*
 * Keeps at most one Callback. trigger calls it only when one is set, and clear or
 * setCallback(null) makes trigger do nothing.
 */
package com.miui.home.launcher.util;

public class DefaultCallbackHost implements CallbackHost {

    public Callback callback = null;

    @Override
    public final void clear() {
        this.callback = null;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void trigger() {
        if (this.callback != null) {
            this.callback.onTriggered();
        }
    }
}
