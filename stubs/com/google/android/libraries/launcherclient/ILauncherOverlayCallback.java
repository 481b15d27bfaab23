package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the launcher-overlay callback interface (binder): the overlay app reports its
 * scroll progress and its status to the launcher.
 */
public interface ILauncherOverlayCallback extends IInterface {
    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no static asInterface or Proxy. Code on this
     * side can implement the callback and receive its two calls, but it can't wrap a remote binder
     * to call one.
     */
    abstract class Stub extends Binder implements ILauncherOverlayCallback {
        static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlayCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    overlayScrollChanged(data.readFloat());
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface(DESCRIPTOR);
                    overlayStatusChanged(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
