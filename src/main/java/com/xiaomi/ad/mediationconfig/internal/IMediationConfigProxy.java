/*
 * Binder contract for reading a config string from another process, with a single call, getConfig.
 * The service side extends Stub, whose onTransact answers the interface query and the getConfig
 * transaction. A client turns an IBinder into this interface through asInterface. asInterface
 * returns the local object when the binder lives in the same process, and otherwise a Proxy that
 * marshals the call through transact.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediationConfigProxy extends IInterface {
    String getConfig();

    /**
     * getConfig is transaction FIRST_CALL_TRANSACTION; the reply holds the JSON string.
     */
    abstract class Stub extends Binder implements IMediationConfigProxy {
        /**
         * Both sides must use this same token: the Proxy writes it and onTransact checks it with
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.xiaomi.ad.mediationconfig.internal.IMediationConfigProxy";
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // same-process callers skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null.
         */
        public static IMediationConfigProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMediationConfigProxy) {
                return (IMediationConfigProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getConfig) {
                // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                String config = getConfig();
                // Writing the no-exception marker before the string matches the Proxy's
                // readException then readString order.
                reply.writeNoException();
                reply.writeString(config);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A failed call gives null, which the caller treats like an empty config.
         */
        static class Proxy implements IMediationConfigProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getConfig() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConfig, data, reply, 0);
                    // Rethrows an exception written by the service side as a runtime exception,
                    // which this catch does not handle, so it reaches the caller.
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    return null;
                } finally {
                    // Both parcels come from the shared pool and are returned in finally on every
                    // path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
