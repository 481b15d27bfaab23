/*
 * A remote caller sends one int through a binder transaction, and Stub.onTransact checks the
 * interface token, reads the int and calls onFeedbackResult on the local implementation.
 * Subclasses of Stub supply onFeedbackResult, and asBinder returns the stub itself.
 */
package com.xiaomi.ad.feedback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that receives the result of an ad feedback (dislike) dialog: -1 for none,
 * otherwise the reason the user chose.
 */
public interface IAdFeedbackListener extends IInterface {
    void onFeedbackResult(int result);

    abstract class Stub extends Binder implements IAdFeedbackListener {
        private static final String DESCRIPTOR = "com.xiaomi.ad.feedback.IAdFeedbackListener";
        static final int TRANSACTION_onFeedbackResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object for callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers a descriptor query so a client can check which
            // interface it reached.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onFeedbackResult) {
                data.enforceInterface(DESCRIPTOR);
                onFeedbackResult(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
