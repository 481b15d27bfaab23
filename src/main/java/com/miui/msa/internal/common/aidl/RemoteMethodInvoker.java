package com.miui.msa.internal.common.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.miui.msa.internal.common.utils.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One call into a bound service: invoke binds the intent's service, turns its binder into I
 * through I.Stub.asInterface, runs innerInvoke on the calling thread and unbinds. The connection
 * arrives on the main thread, so invoke must run on another thread. It waits at most 10 s for
 * the service.
 */
public abstract class RemoteMethodInvoker<R, I extends IInterface> {
    private static final long CONNECT_TIMEOUT_SECONDS = 10;
    private final Context context;
    private final Class<I> type;

    public RemoteMethodInvoker(Context context, Class<I> type) {
        this.context = context;
        this.type = type;
    }

    public abstract R innerInvoke(I service) throws RemoteException;

    /**
     * Null when the service can't be bound or reached, or the call throws.
     */
    public R invoke(Intent intent) {
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound || !connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder[0] == null) {
                MLog.e("RemoteMethodInvoker", "service not connected: " + intent);
                return null;
            }
            Class<?> stub = Class.forName(type.getName() + "$Stub", true, type.getClassLoader());
            I service = type.cast(stub.getMethod("asInterface", IBinder.class).invoke(null, binder[0]));
            return innerInvoke(service);
        } catch (Exception e) {
            MLog.e("RemoteMethodInvoker", "invoke exception", e);
            return null;
        } finally {
            if (bound) {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
