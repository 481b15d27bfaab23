/*
 * Runs when the game center shortcut has been created: it logs the event, records in the default
 * preferences that the shortcut exists, and clears the flag that marks the icon-creation task as
 * running.
 */
package com.miui.home.gamebooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public class GameCardShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GameCenterActivity", " Game icon created above api 8.0");
        DefaultPrefManager.sInstance.setCreatedGameCenterShortcut();
        DefaultPrefManager.sInstance.setGameCenterIconTaskRunning(false);
    }
}
