/*
 * Defines the binder callback through which the ad service reports the result of a loadImage call,
 * with a Stub that receives it and a Proxy that sends it. The service holds a Proxy made by
 * asInterface from the binder passed to loadImage. Each Proxy method writes the token and the url,
 * adding a flagged Uri on success, and waits for the reply. Stub.onTransact checks the token,
 * reads in the same order, and calls onImageLoadSuccess or onImageLoadFailed.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the global ad service's loadImage, in the form of the internal
 * IImageCallback: code 1 success (url, Uri), code 2 failure (url).
 */
public interface IGlobalImageCallback extends IInterface {
    void onImageLoadFailed(String url) throws RemoteException;

    void onImageLoadSuccess(String url, Uri uri) throws RemoteException;

    abstract class Stub extends Binder implements IGlobalImageCallback {
        /**
         * Written by the Proxy as the interface token and checked by enforceInterface in
         * onTransact.
         */
        private static final String DESCRIPTOR = "com.miui.msa.global.guessyoulike.v1.IGlobalImageCallback";
        static final int TRANSACTION_onImageLoadSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onImageLoadFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Registering under DESCRIPTOR lets asInterface return this object directly within the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub is returned as it is, and any other binder is
         * wrapped in a Proxy.
         */
        public static IGlobalImageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGlobalImageCallback) {
                return (IGlobalImageCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answered without a token check, so callers can learn the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onImageLoadSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // A 0 flag means the sender passed no Uri, so onImageLoadSuccess can receive a
                    // null Uri.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    onImageLoadSuccess(url, uri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onImageLoadFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onImageLoadFailed(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IGlobalImageCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Both parcels are recycled in finally, including when transact or readException
             * throws, so no parcel leaks.
             */
            @Override
            public void onImageLoadSuccess(String url, Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // The 0 or 1 flag before the Uri matches the read in the Stub's success
                    // branch.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onImageLoadSuccess, data, reply, 0);
                    // Throws again, in this process, any exception the receiving Stub reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onImageLoadFailed(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    remote.transact(TRANSACTION_onImageLoadFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
