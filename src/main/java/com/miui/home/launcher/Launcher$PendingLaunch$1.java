/*
 * Value holder whose run first does the base run. It then starts the held Intent for a result,
 * with request code 1003, on the current launcher.
 */
package com.miui.home.launcher;

import android.content.Intent;

import com.miui.home.launcher.util.ValueHolder;

class Launcher$PendingLaunch$1 extends ValueHolder<Intent> {
    final Launcher.PendingLaunch pendingLaunch;

    Launcher$PendingLaunch$1(Launcher.PendingLaunch this$1) {
        super();
        this.pendingLaunch = this$1;
    }

    public void run() {
        super.run();
        MainApplication.getLauncher().startActivityForResult(getValue(), 1003);
    }
}
