/*
 * Stub.onTransact decodes each incoming call by its code, the four methods in declaration order
 * from FIRST_CALL_TRANSACTION; getSpec's result, which may be null, is written as a typed object
 * after the no-exception marker, and other codes go to Binder.
 */
package com.android.systemui.fsgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Stand-in for the ROM system UI's full-screen-gesture callback (binder interface): during a home
 * gesture the system UI has the launcher fade and scale its content, asks for the spec of the
 * closing app's icon, and tells it when the animation starts and ends.
 */
public interface IFsGestureCallback extends IInterface {
    void changeAlphaScale(float alpha, float scale, int x1, int y1, int x2, int y2, boolean show) throws RemoteException;

    TransitionAnimationSpec getSpec(String packageName, int userId) throws RemoteException;

    void notifyMiuiAnimationStart() throws RemoteException;

    void notifyMiuiAnimationEnd() throws RemoteException;

    abstract class Stub extends Binder implements IFsGestureCallback {
        static final String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureCallback";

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
                    changeAlphaScale(data.readFloat(), data.readFloat(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
                    break;
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface(DESCRIPTOR);
                    TransitionAnimationSpec spec = getSpec(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(spec, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case FIRST_CALL_TRANSACTION + 2:
                    data.enforceInterface(DESCRIPTOR);
                    notifyMiuiAnimationStart();
                    break;
                case FIRST_CALL_TRANSACTION + 3:
                    data.enforceInterface(DESCRIPTOR);
                    notifyMiuiAnimationEnd();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }
}
