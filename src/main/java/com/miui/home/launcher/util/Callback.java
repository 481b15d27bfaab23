/*
 * Single no-argument hook that DefaultCallbackHost calls on trigger.
 */
package com.miui.home.launcher.util;

public interface Callback {
    void onTriggered();
}
