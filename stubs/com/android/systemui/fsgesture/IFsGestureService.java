/*
 * Stub.asInterface returns the local object when the binder belongs to this process and otherwise
 * wraps it in Proxy. Proxy writes the interface token and arguments, then transacts synchronously
 * with the method's code (FIRST_CALL_TRANSACTION onward, in declaration order). It rethrows any
 * remote exception and recycles both parcels, and a null callback is sent as a null binder.
 */
package com.android.systemui.fsgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the ROM system UI's full-screen-gesture service (binder interface, action
 * com.android.systemui.fsgesture.FsGestureService): the launcher hands it its callback, tells it
 * whether home is showing, and takes the callback back. A plain device's system UI has no such
 * service, so binding finds none.
 */
public interface IFsGestureService extends IInterface {
    void notifyHomeStatus(boolean onHome) throws RemoteException;

    void registerCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    void unregisterCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IFsGestureService {
        static final String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IFsGestureService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFsGestureService ? (IFsGestureService) local : new Proxy(binder);
        }

        private static final class Proxy implements IFsGestureService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyHomeStatus(boolean onHome) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(onHome ? 1 : 0);
                call(FIRST_CALL_TRANSACTION, data);
            }

            @Override
            public void registerCallback(String packageName, IFsGestureCallback callback) throws RemoteException {
                callWithCallback(FIRST_CALL_TRANSACTION + 1, packageName, callback);
            }

            @Override
            public void unregisterCallback(String packageName, IFsGestureCallback callback) throws RemoteException {
                callWithCallback(FIRST_CALL_TRANSACTION + 2, packageName, callback);
            }

            private void callWithCallback(int code, String packageName, IFsGestureCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(code, data);
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
