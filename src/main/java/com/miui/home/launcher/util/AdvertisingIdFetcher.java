/*
 * Reads the advertising ID from the Google Play services advertising-ID service over a raw binder,
 * and must run off the main thread. getAdvertisingId wraps fetchAdvertisingInfo and turns any
 * failure or null result into an empty string. fetchAdvertisingInfo binds with a fresh
 * AdvertisingServiceConnection and blocks until that connection's callback passes the binder
 * through a one-slot queue. It then wraps the binder in AdvertisingIdService to make two parceled
 * calls, and unbinds whether or not they succeeded.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdFetcher {
    /**
     * Returns an empty string rather than null when the Play Store package is absent, when called
     * on the main thread, or when the bind or a remote call fails, because each of these ends in a
     * thrown exception or a null info.
     */
    public static String getAdvertisingId(Context context) {
        String id;
        try {
            AdvertisingIdInfo adInfo = fetchAdvertisingInfo(context);
            if (adInfo != null) {
                id = adInfo.id;
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        id = "";
        return id;
    }

    private static AdvertisingIdInfo fetchAdvertisingInfo(Context c) throws PackageManager.NameNotFoundException {
        // The binder arrives through a connection callback, which is delivered on the main thread,
        // so the blocking take below would never return there; this throws instead, and
        // getAdvertisingId catches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when the Play Store package is not installed, which ends
        // the lookup before any bind is attempted.
        c.getPackageManager().getPackageInfo("com.android.vending", 0);

        AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
        AdvertisingIdInfo result = null;
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A false return means no service matched the intent; result stays null and the code
            // still goes on to the unbind below.
            if (c.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                if (connection.connectionUsed) {
                    throw new IllegalStateException();
                }
                connection.connectionUsed = true;
                // take blocks this thread until onServiceConnected has put the binder into the
                // queue.
                AdvertisingIdService service = new AdvertisingIdService(connection.binderQueue.take());
                String id = service.getId();
                boolean isLAT = service.isLimitAdTrackingEnabled();
                result = new AdvertisingIdInfo(id, isLAT);
            }
        } catch (Exception e) {
            Log.e("AdvertisingIdClient", "bindService: ", e);
        }
        // Reached after every attempt, successful or not; unbind errors are only logged.
        try {
            c.unbindService(connection);
        } catch (Exception e2) {
            Log.e("AdvertisingIdClient", "unbindService: ", e2);
        }
        return result;
    }

    static final class AdvertisingServiceConnection implements ServiceConnection {
        boolean connectionUsed = false;

        /**
         * A capacity of 1 holds the single binder handed from the callback to the waiting caller.
         */
        final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while the slot is full, so a second callback waits until the first
                // binder has been taken.
                binderQueue.put(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    static final class AdvertisingIdService implements IInterface {
        private IBinder remote;

        public AdvertisingIdService(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Sends transaction code 1 with only the interface token, then checks the reply for a
         * remote exception before reading the string, so a service-side error surfaces here as an
         * exception; both parcels are recycled on every path.
         */
        public final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
                return id;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            // Only a reply of exactly 0 clears this; any other integer reports tracking as
            // limited.
            boolean isLimited = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 2 carries one int argument after the token, written as 1.
                data.writeInt(1);
                remote.transact(2, data, reply, 0);
                reply.readException();
                int value = reply.readInt();
                if (value == 0) {
                    isLimited = false;
                }
                return isLimited;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final IBinder asBinder() {
            return remote;
        }
    }

    public static final class AdvertisingIdInfo {
        final String id;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }
    }
}
