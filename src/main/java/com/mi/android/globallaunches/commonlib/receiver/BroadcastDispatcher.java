/*
 * Fans a single broadcast receiver out to many listeners. The receiver field is the one object to
 * register. Each broadcast it gets is passed, in list order, to every listener in the public
 * listeners list, which callers fill directly.
 */
package com.mi.android.globallaunches.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BroadcastDispatcher {
    public Context                        context;
    public DispatchReceiver               receiver      = new DispatchReceiver();
    public CopyOnWriteArrayList<DispatchListener> listeners = new CopyOnWriteArrayList<>();

    public BroadcastDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Does nothing if the listener is absent, and removes only the first match if it was added
     * twice.
     */
    public final void removeListener(DispatchListener listener) {
        listeners.remove(listener);
    }

    public interface DispatchListener {
        void onIntentReceived(Context context, Intent intent);
    }

    public final class DispatchReceiver extends BroadcastReceiver {
        DispatchReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The copy-on-write iterator walks a snapshot, so listeners added or removed during
            // dispatch take effect only from the next broadcast.
            Iterator<DispatchListener> it = listeners.iterator();
            while (it.hasNext()) {
                final DispatchListener listener = it.next();
                listener.onIntentReceived(context, intent);
            }
        }
    }
}
