/*
 * Reports home-like system events to one listener. It registers for ACTION_CLOSE_SYSTEM_DIALOGS
 * and filters by the broadcast's "reason" extra. startWatching and stopWatching must be paired on
 * the same context.
 */
package com.mi.android.globallaunches.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {
    private HomeKeyReceiver receiver;

    public HomeKeyWatcher(OnHomeKeyListener listener) {
        receiver = new HomeKeyReceiver(listener);
    }

    public final void startWatching(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, intentFilter);
    }

    public final void stopWatching(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(receiver);
    }

    public interface OnHomeKeyListener {
        void onHomeKeyPressed();

    }

    /**
     * Static nested class, so it holds no reference to the watcher, only to the listener passed
     * in.
     */
    static final class HomeKeyReceiver extends BroadcastReceiver {
        private OnHomeKeyListener listener;

        private HomeKeyReceiver(OnHomeKeyListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A broadcast with no action is also treated as a home press.
            if (action == null) {
                listener.onHomeKeyPressed();
                return;
            }

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The extra may be absent; the literal-first equals calls handle null, and any
                // unlisted or missing reason produces no callback.
                String reason = intent.getStringExtra("reason");

                // Home presses are reported; recent-apps presses are ignored; lock and assist are reported
                if ("homekey".equals(reason)) {
                    listener.onHomeKeyPressed();
                    return;
                }
                if ("recentapps".equals(reason))
                    return;

                if ("lock".equals(reason)) {
                    listener.onHomeKeyPressed();
                } else if ("assist".equals(reason)) {
                    listener.onHomeKeyPressed();
                }
            }
        }
    }
}
