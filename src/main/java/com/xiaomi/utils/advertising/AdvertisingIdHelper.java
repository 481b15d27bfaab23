/*
 * Looks up the device advertising ID and the limit-ad-tracking flag from the Google Play services
 * identifier service, at most once per process, and caches them in a singleton. The first
 * getAdvertisingId call starts one worker thread. That thread binds the service, waits for its
 * binder through BinderServiceConnection, calls it directly or through AdvertisingIdProxy, and
 * then unbinds. Callers off the main thread block on a shared monitor until the worker or a
 * fallback task sets ready. After that, an empty ID is replaced by the value AdvertisingUtils
 * holds.
 */
package com.xiaomi.utils.advertising;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.AdvertisingUtils;
import com.xiaomi.utils.BackgroundExecutor;
import com.xiaomi.utils.ThreadUtils;

public class AdvertisingIdHelper {
    private static volatile AdvertisingIdHelper instance;
    /**
     * Set once the lookup has finished or been abandoned; written under the monitor of the
     * interned "AdvertisingIdHelper" string.
     */
    boolean ready = false;
    /**
     * Ensures that only the first caller starts the worker thread and the fallback task.
     */
    private boolean started = false;
    /**
     * Starts empty; the worker fills it only with a non-empty ID, and otherwise it is filled later
     * from AdvertisingUtils.
     */
    String advertisingId = "";
    /**
     * Written only together with a non-empty ID, so it stays false when the lookup fails.
     */
    public boolean limitAdTracking = false;

    private AdvertisingIdHelper() {
    }

    /**
     * 获取当前实例
     */
    public static AdvertisingIdHelper getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // instance exists.
        if (instance == null) {
            synchronized (AdvertisingIdHelper.class) {
                if (instance == null) {
                    instance = new AdvertisingIdHelper();
                }
            }
        }
        return instance;
    }

    private static boolean isVendingInstalled(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the Play Store package is absent, so reaching the next
            // line means it is installed; any exception is logged and gives false.
            pm.getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            MLog.e("AdvertisingIdHelper", "stackError", e);
        }
        return false;
    }

    static BinderServiceConnection bindAdvertisingService(Context context) {
        // Binding is skipped without the Play Store package, and the null result tells the worker
        // to stop.
        if (!isVendingInstalled(context)) {
            return null;
        }

        try {
            BinderServiceConnection connection = new BinderServiceConnection();
            Intent intent = new Intent(
                    "com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // Gives null when bindService reports false or throws SecurityException; a returned
            // connection must be unbound by the caller.
            boolean bindService = context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
            if (bindService) {
                return connection;
            }
        } catch (SecurityException e) {
            MLog.e("AdvertisingIdHelper", "stackError", e);
        }
        return null;
    }

    /**
     * 获取 AdvertisingId
     * <p>
     * 本方法尽力通过 android 的 gms 模块获取 AdvertisingId，如果获取失败，再通过 AdvertisingUtils 获取 AdvertisingId（本方法请在子线程中调用）
     */
    public final String getAdvertisingId() {
        // waiting for the advertisingId ready
        if (!this.ready) {
            // String literals are interned, so this local and the ones in the worker and fallback
            // tasks all name the same monitor object used by wait and notifyAll.
            String lock = "AdvertisingIdHelper";
            synchronized (lock) {
                if (!this.ready) {
                    if (!started) {
                        started = true;
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                Context context = MiAdManager.getContext();
                                BinderServiceConnection connection = bindAdvertisingService(
                                        context);
                                // With no binding there is no ID, so the worker marks ready and
                                // wakes waiters at once, letting them fall back to
                                // AdvertisingUtils.
                                if (connection == null) {
                                    try {
                                        String lock = "AdvertisingIdHelper";
                                        synchronized (lock) {
                                            ready = true;
                                            lock.notifyAll();
                                        }
                                    } catch (Exception e) {
                                        MLog.e("AdvertisingIdHelper", "stackError", e);
                                    }
                                    return;
                                }
                                String id = null;
                                boolean limitTracking = false;
                                try {
                                    // A fresh connection is never in use; the guard keeps one
                                    // connection from being consumed twice, and the thrown
                                    // exception is only logged.
                                    if (connection.inUse) {
                                        throw new IllegalStateException();
                                    }
                                    connection.inUse = true;
                                    // Blocks until onServiceConnected queues the binder.
                                    IBinder binder = connection.binders.take();
                                    if (binder != null) {
                                        IInterface localInterface = binder.queryLocalInterface(
                                                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                                        // An in-process service object implementing the interface
                                        // is used directly; a remote binder is wrapped in the
                                        // Parcel-based proxy.
                                        if (localInterface == null || !(localInterface instanceof AdvertisingIdInterface)) {
                                            localInterface = new AdvertisingIdProxy(binder);
                                        }
                                        AdvertisingIdInterface aii = (AdvertisingIdInterface) localInterface;
                                        id = aii.getAdvertisingId();
                                        limitTracking = aii.isLimitAdTrackingEnabled();
                                    }
                                } catch (Exception e) {
                                    MLog.e("AdvertisingIdHelper", "stackError", e);
                                } finally {
                                    try {
                                        // Unbinds whether or not the calls succeeded; an
                                        // IllegalArgumentException only means the service was no
                                        // longer registered.
                                        context.unbindService(connection);
                                    } catch (IllegalArgumentException e) {
                                        //Service not registered
                                    }
                                }
                                // A failed or empty lookup leaves the previous values, so
                                // advertisingId stays empty and limitAdTracking stays false.
                                if (!TextUtils.isEmpty(id)) {
                                    // 尽力获取 AdvertisingId
                                    advertisingId = id;
                                    AdvertisingIdHelper.this.limitAdTracking = limitTracking;
                                    AdvertisingUtils.setAdvertisingId(id);
                                }
                                try {
                                    String lock = "AdvertisingIdHelper";
                                    synchronized (lock) {
                                        ready = true;
                                        lock.notifyAll();
                                    }
                                } catch (Exception e) {
                                    MLog.e("AdvertisingIdHelper", "stackError", e);
                                }
                            }
                        }).start();

                        // Fallback task that sets ready and wakes waiters even while the worker is
                        // still blocked on the binder; whichever finishes first releases the
                        // callers.
                        BackgroundExecutor.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    String lock = "AdvertisingIdHelper";
                                    synchronized (lock) {
                                        ready = true;
                                        lock.notifyAll();
                                    }
                                } catch (Exception e) {
                                    MLog.e("AdvertisingIdHelper", "stackError", e);
                                }
                            }
                        });
                    }
                    // The main thread never waits, so there the method goes straight on with the
                    // current value, which is possibly still empty.
                    if (!ThreadUtils.isMainThread()) {
                        try {
                            // wait releases the monitor, which lets the worker or the fallback
                            // task take it and call notifyAll.
                            lock.wait();
                        } catch (Exception e) {
                            MLog.e("AdvertisingIdHelper", "stackError", e);
                        }
                    }
                }
            }
        }
        // Any empty result, from a failed lookup or a main-thread call, is replaced by the ID
        // stored in AdvertisingUtils and cached in the field.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = AdvertisingUtils.getAdvertisingId();
        }
        return advertisingId;
    }

    /**
     * Client for a remote identifier binder; each call writes the interface token, transacts, and
     * reads the reply parcel.
     */
    static final class AdvertisingIdProxy implements AdvertisingIdInterface {
        private IBinder remote;

        AdvertisingIdProxy(IBinder binder) {
            remote = binder;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        @Override
        public final String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 returns the ID as a string; readException rethrows any
                // exception the service wrote into the reply.
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Both pooled parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking = false;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                // The flag comes back as an int, and any non-zero value means true.
                if (reply.readInt() != 0) {
                    limitAdTracking = true;
                }
            } catch (SecurityException e) {
                // A SecurityException is logged and the method returns false; other
                // RemoteExceptions still propagate to the caller.
                MLog.e("AdvertisingIdHelper", "stackError", e);
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
