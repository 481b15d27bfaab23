/*
 * Broadcast receiver that does no work in onReceive: each intent is wrapped in a Launcher$15$1 and
 * posted to the activity's UI thread for dispatch.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Launcher$15 extends BroadcastReceiver {
    final Launcher this$0;

    Launcher$15(Launcher launcher) {
        this.this$0 = launcher;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.this$0.runOnUiThread(new Launcher$15$1(this, intent));
    }
}
