/*
 * Defines the binder interface for loading and reporting folder recommendation ads, with a Stub
 * for the serving side and a Proxy for the calling side. Stub.asInterface gives a client the local
 * object when one is in this process, and otherwise a Proxy. Each Proxy method writes the
 * interface token and its arguments in a fixed order, then sends them under the method's
 * transaction code. Stub.onTransact checks the token, reads the arguments in that same order,
 * calls the abstract method, and writes a no-exception header before any result. writeNullable and
 * readNullable keep nullable parcelables symmetric in both directions.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the global "guess you like" ad service, laid out like the internal
 * IInternalPreInstallAd: codes FIRST_CALL_TRANSACTION + 0 load, 1 loadImage, 2 handleView,
 * 3 handleClick, 4 handleDislike, 5 getGlobalColudControl. A nullable parcelable is written as a
 * flag (0 null, 1 present) followed by the object.
 */
public interface IGlobalGuessYouLikeAd extends IInterface {
    List<GlobalFolderRecommendAdInfo> loadDesktopRecommendAdInfo(GlobalFolderInfo folderInfo) throws RemoteException;

    void loadImage(String url, IGlobalImageCallback callback) throws RemoteException;

    void handleView(GlobalFolderRecommendAdInfo info, int position) throws RemoteException;

    void handleClick(List<GlobalFolderRecommendAdInfo> infos, int appIndex, long folderId) throws RemoteException;

    void handleDislike(GlobalFolderRecommendAdInfo info, int position) throws RemoteException;

    GlobalColudControlInfo getGlobalColudControl() throws RemoteException;

    abstract class Stub extends Binder implements IGlobalGuessYouLikeAd {
        /**
         * Every Proxy call writes this string as the interface token, and enforceInterface on the
         * Stub side checks it. A mismatch makes enforceInterface throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd";
        /**
         * Both ends dispatch on these numbers, so they must equal the values the remote service
         * uses.
         */
        static final int TRANSACTION_loadDesktopRecommendAdInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_loadImage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_handleView = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_handleClick = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_handleDislike = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getGlobalColudControl = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object
         * when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process is returned as it is, so calls
         * skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static IGlobalGuessYouLikeAd asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGlobalGuessYouLikeAd) {
                return (IGlobalGuessYouLikeAd) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For example, null writes only the int 0, while a present object writes 1 followed by its
         * own fields. The reader must use readNullable with a creator of the same type.
         */
        static void writeNullable(Parcel parcel, Parcelable value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Reads the flag first, and any non-zero flag counts as present.
         */
        static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check, so a caller can ask which
            // interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_loadDesktopRecommendAdInfo:
                    // This consumes the token written by Proxy.start, so it has to come before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<GlobalFolderRecommendAdInfo> infos = loadDesktopRecommendAdInfo(readNullable(data, GlobalFolderInfo.CREATOR));
                    // The status header goes first because Proxy.call runs readException before
                    // the caller reads the result.
                    reply.writeNoException();
                    reply.writeTypedList(infos);
                    return true;
                case TRANSACTION_loadImage:
                    data.enforceInterface(DESCRIPTOR);
                    // A null callback binder reaches asInterface, which returns null, and that
                    // null is passed on to loadImage.
                    loadImage(data.readString(), IGlobalImageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleView:
                    data.enforceInterface(DESCRIPTOR);
                    handleView(readNullable(data, GlobalFolderRecommendAdInfo.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleClick:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments from left to right, so the reads follow the Proxy's
                    // write order: list, int, long.
                    handleClick(data.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleDislike:
                    data.enforceInterface(DESCRIPTOR);
                    handleDislike(readNullable(data, GlobalFolderRecommendAdInfo.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getGlobalColudControl:
                    data.enforceInterface(DESCRIPTOR);
                    GlobalColudControlInfo control = getGlobalColudControl();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as written as a return value.
                    writeNullable(reply, control, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                default:
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call to the remote binder and waits for its reply.
         */
        static class Proxy implements IGlobalGuessYouLikeAd {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Owns the data parcel and recycles it in every case. On success the reply is returned
             * still open, and the caller must recycle it after reading. On a RemoteException or
             * runtime exception the reply is recycled and the exception is thrown again.
             * readException throws again any exception the Stub reported.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every call starts with the token that Stub's enforceInterface expects.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public List<GlobalFolderRecommendAdInfo> loadDesktopRecommendAdInfo(GlobalFolderInfo folderInfo) throws RemoteException {
                Parcel data = start();
                writeNullable(data, folderInfo, 0);
                Parcel reply = call(TRANSACTION_loadDesktopRecommendAdInfo, data);
                // Gives null when the service wrote a null list.
                List<GlobalFolderRecommendAdInfo> result = reply.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR);
                reply.recycle();
                return result;
            }

            @Override
            public void loadImage(String url, IGlobalImageCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeString(url);
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_loadImage, data).recycle();
            }

            @Override
            public void handleView(GlobalFolderRecommendAdInfo info, int position) throws RemoteException {
                Parcel data = start();
                writeNullable(data, info, 0);
                data.writeInt(position);
                call(TRANSACTION_handleView, data).recycle();
            }

            @Override
            public void handleClick(List<GlobalFolderRecommendAdInfo> infos, int appIndex, long folderId) throws RemoteException {
                Parcel data = start();
                data.writeTypedList(infos);
                data.writeInt(appIndex);
                data.writeLong(folderId);
                call(TRANSACTION_handleClick, data).recycle();
            }

            @Override
            public void handleDislike(GlobalFolderRecommendAdInfo info, int position) throws RemoteException {
                Parcel data = start();
                writeNullable(data, info, 0);
                data.writeInt(position);
                call(TRANSACTION_handleDislike, data).recycle();
            }

            @Override
            public GlobalColudControlInfo getGlobalColudControl() throws RemoteException {
                // Only the token is sent, because this method takes no arguments.
                Parcel reply = call(TRANSACTION_getGlobalColudControl, start());
                GlobalColudControlInfo result = readNullable(reply, GlobalColudControlInfo.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }
}
