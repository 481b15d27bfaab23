/*
 * Tells one listener whether the network is usable each time connectivity changes. The watcher
 * registers a receiver for the connectivity broadcast, and each broadcast triggers a fresh
 * availability check. startWatching and stopWatching must be paired on the same context.
 */
package com.mi.android.globallaunches.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mi.android.globallaunches.commonlib.util.NetworkUtils;

public final class NetworkChangeWatcher {
    private NetworkReceiver receiver;

    public NetworkChangeWatcher(NetworkListener listener) {
        receiver = new NetworkReceiver(listener);
    }

    public final void startWatching(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // The literal is the value of ConnectivityManager.CONNECTIVITY_ACTION.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, intentFilter);
    }

    public final void stopWatching(Context context) {
        // Throws IllegalArgumentException if the receiver is not registered.
        context.unregisterReceiver(receiver);
    }

    public interface NetworkListener {
        void onNetWorkChanged(boolean isNetworkAvailable);
    }

    final class NetworkReceiver extends BroadcastReceiver {
        private NetworkListener listener;

        private NetworkReceiver(NetworkListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored and availability is queried again, so the listener
            // gets the current state and may receive the same value several times in a row.
            boolean available = NetworkUtils.isNetworkAvailable(context);
            listener.onNetWorkChanged(available);
        }
    }
}
