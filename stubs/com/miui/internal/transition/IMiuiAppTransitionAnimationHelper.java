package com.miui.internal.transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Stand-in for the ROM's app-transition callback (binder interface): the window manager asks the
 * launcher for the spec of an app's icon and tells it when the animation starts and ends. A plain
 * device's window manager never calls it.
 */
public interface IMiuiAppTransitionAnimationHelper extends IInterface {
    MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) throws RemoteException;

    void notifyMiuiAnimationStart() throws RemoteException;

    void notifyMiuiAnimationEnd() throws RemoteException;

    abstract class Stub extends Binder implements IMiuiAppTransitionAnimationHelper {
        static final String DESCRIPTOR = "com.miui.internal.transition.IMiuiAppTransitionAnimationHelper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == FIRST_CALL_TRANSACTION) {
                MiuiAppTransitionAnimationSpec spec = getSpec(data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeTypedObject(spec, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            if (code == FIRST_CALL_TRANSACTION + 1) {
                notifyMiuiAnimationStart();
            } else {
                notifyMiuiAnimationEnd();
            }
            reply.writeNoException();
            return true;
        }
    }
}
