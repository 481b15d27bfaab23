/*
 * ServiceConnection that hands the bound service's binder to the waiting worker thread through a
 * blocking queue.
 */
package com.xiaomi.utils.advertising;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BinderServiceConnection implements ServiceConnection {
    final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
    /**
     * Set when a worker starts consuming this connection.
     */
    boolean inUse;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // Queued so that the worker's take() returns; an interrupted put drops the binder.
            binders.put(service);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
