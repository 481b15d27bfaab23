/*
 * A binder interface for a preinstall-ad service, with a local Stub that unpacks incoming
 * transactions and a Proxy that packs calls for a remote binder. asInterface chooses between them:
 * the local object when the binder lives in this process, otherwise a Proxy wrapping it. Each
 * method has a fixed transaction code. The Proxy writes the interface token and then the arguments
 * in a set order; Stub.onTransact checks the token, reads the same values in the same order, calls
 * the implementation and writes the reply. Both ends must agree on these codes and layouts, so
 * reordering the constants or the writes breaks calls between processes.
 */
package com.miui.msa.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPreinstallAd extends IInterface {
    /**
     * The service's boolean answer travels in the reply as the int 1 or 0.
     */
    boolean handleClick(PreinstallAdInfo adInfo) throws RemoteException;

    /**
     * 处理不喜欢
     */
    void handleDislike(PreinstallAdInfo adInfo) throws RemoteException;

    /**
     * 处理不喜欢
     */
    void handleDislikeByTagId(PreinstallAdInfo adInfo, String tagId) throws RemoteException;

    /**
     * count is sent as-is. The list returns as a typed list, so a null list from the
     * implementation reaches the Proxy's caller as null.
     */
    List<PreinstallAdInfo> getPreinstallAdInfos(int count) throws RemoteException;

    /**
     * Same exchange as getPreinstallAdInfos, with tagId added as a string after count; a null
     * tagId arrives as null.
     */
    List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count,String tagId) throws RemoteException;

    /**
     * 上报有效展示
     */
    void handleView(List<PreinstallAdInfo> adObjectList) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IPreinstallAd {
        /**
         * This token is written first in every request and checked by enforceInterface on arrival.
         * It is also the key that queryLocalInterface matches.
         */
        private static final String DESCRIPTOR = "com.miui.msa.preinstall.v1.IPreinstallAd";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder, within the
            // same process, return this object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.miui.msa.preinstall.v1.IPreinstallAd interface,
         * generating a proxy if needed.
         */
        public static IPreinstallAd asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is in this process, so the implementation is
            // called directly with no parceling. The instanceof check rejects an object registered
            // under the same descriptor but of another type.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPreinstallAd))) {
                return ((IPreinstallAd) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // This answers the framework's descriptor query, and no token check is done for
                // it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPreinstallAdInfos: {
                    // enforceInterface throws a SecurityException when the token written by the
                    // caller does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    List<PreinstallAdInfo> _result = this.getPreinstallAdInfos(_arg0);
                    // The status goes before the result, so the Proxy's readException finds it
                    // first.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_handleView: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PreinstallAdInfo> _arg0;
                    // Reads the list that Proxy.handleView wrote with writeTypedList; a null list
                    // arrives as null.
                    _arg0 = data.createTypedArrayList(PreinstallAdInfo.CREATOR);
                    this.handleView(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleClick: {
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg0;
                    // For a nullable parcelable, a leading int 1 means an object follows and 0
                    // means null. This mirrors the writes in the Proxy.
                    if ((0 != data.readInt())) {
                        _arg0 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.handleClick(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_handleDislike: {
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.handleDislike(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPreinstallAdInfosByTagId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    List<PreinstallAdInfo> _result = this.getPreinstallAdInfosByTagId(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_handleDislikeByTagId: {
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // tagId is read after the object, matching the order in which the Proxy writes
                    // them.
                    String _arg1 = data.readString();
                    this.handleDislikeByTagId(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Proxy runs in the client process. Each method obtains two parcels, writes the token
         * and arguments, transacts, reads the status and result, and recycles the parcels.
         */
        static class Proxy implements IPreinstallAd {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean handleClick(PreinstallAdInfo adInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels come from a pool. They go back through recycle in finally, so a
                // RemoteException from transact still returns them.
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((adInfo != null)) {
                        data.writeInt(1);
                        adInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // flags 0 makes a two-way call: this thread waits until the service replies.
                    mRemote.transact(Stub.TRANSACTION_handleClick, data, reply, 0);
                    // readException rethrows an exception the service reported in the reply,
                    // before any result is read.
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void handleDislike(PreinstallAdInfo adInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((adInfo != null)) {
                        data.writeInt(1);
                        adInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_handleDislike, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleDislikeByTagId(PreinstallAdInfo adInfo, String tagId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((adInfo != null)) {
                        data.writeInt(1);
                        adInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // tagId follows the object's flag and body; the Stub reads it in that same
                    // position.
                    data.writeString(tagId);
                    mRemote.transact(Stub.TRANSACTION_handleDislikeByTagId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public List<PreinstallAdInfo> getPreinstallAdInfos(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PreinstallAdInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    mRemote.transact(Stub.TRANSACTION_getPreinstallAdInfos, data, reply, 0);
                    reply.readException();
                    // Each element is rebuilt through PreinstallAdInfo.CREATOR.
                    _result = reply.createTypedArrayList(PreinstallAdInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count,String tagId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PreinstallAdInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    data.writeString(tagId);
                    mRemote.transact(Stub.TRANSACTION_getPreinstallAdInfosByTagId, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(PreinstallAdInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void handleView(List<PreinstallAdInfo> adInfoList)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size, or -1 for null, and then each element.
                    data.writeTypedList(adInfoList);
                    mRemote.transact(Stub.TRANSACTION_handleView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, the first value open to user calls. Offsets 0 to
         * 5 follow the order here, not the interface's method order, and must match the service's
         * numbering.
         */
        static final int TRANSACTION_getPreinstallAdInfos = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_handleView = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_handleClick = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_handleDislike = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPreinstallAdInfosByTagId = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_handleDislikeByTagId = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}
