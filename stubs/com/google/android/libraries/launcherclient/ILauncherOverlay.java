package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Stand-in for the launcher-overlay service interface (binder, action
 * com.android.launcher3.WINDOW_OVERLAY) of the overlay app left of the home screen: the launcher
 * attaches its window, forwards its scroll and activity state, and closes the overlay. No overlay
 * app is installed here, so binding finds none.
 */
public interface ILauncherOverlay extends IInterface {
    void startScroll() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void endScroll() throws RemoteException;

    void windowAttached(WindowManager.LayoutParams attributes, ILauncherOverlayCallback callback, int options) throws RemoteException;

    void windowAttached2(Bundle args, ILauncherOverlayCallback callback) throws RemoteException;

    void windowDetached(boolean changingConfigurations) throws RemoteException;

    void closeOverlay(int options) throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void setActivityState(int state) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact of its own. A local implementation
     * therefore never has incoming transactions dispatched to its methods: Binder's default
     * onTransact receives them, and it handles none of these calls.
     */
    abstract class Stub extends Binder implements ILauncherOverlay {
        static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ILauncherOverlay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherOverlay ? (ILauncherOverlay) local : new Proxy(binder);
        }

        /**
         * Sends each call one way, numbered in the order above from FIRST_CALL_TRANSACTION.
         */
        private static final class Proxy implements ILauncherOverlay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int call, Parcel data) throws RemoteException {
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + call, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startScroll() throws RemoteException {
                send(0, start());
            }

            @Override
            public void onScroll(float progress) throws RemoteException {
                Parcel data = start();
                data.writeFloat(progress);
                send(1, data);
            }

            @Override
            public void endScroll() throws RemoteException {
                send(2, start());
            }

            @Override
            public void windowAttached(WindowManager.LayoutParams attributes, ILauncherOverlayCallback callback, int options) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(attributes, 0);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(options);
                send(3, data);
            }

            @Override
            public void windowAttached2(Bundle args, ILauncherOverlayCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(args, 0);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                send(4, data);
            }

            @Override
            public void windowDetached(boolean changingConfigurations) throws RemoteException {
                Parcel data = start();
                data.writeInt(changingConfigurations ? 1 : 0);
                send(5, data);
            }

            @Override
            public void closeOverlay(int options) throws RemoteException {
                Parcel data = start();
                data.writeInt(options);
                send(6, data);
            }

            @Override
            public void onPause() throws RemoteException {
                send(7, start());
            }

            @Override
            public void onResume() throws RemoteException {
                send(8, start());
            }

            @Override
            public void setActivityState(int state) throws RemoteException {
                Parcel data = start();
                data.writeInt(state);
                send(9, data);
            }
        }
    }
}
