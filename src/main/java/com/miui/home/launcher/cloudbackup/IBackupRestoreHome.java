/*
 * Defines the two-call binder contract that BackupRestoreHomeService implements. Its Stub decodes
 * transaction codes 1 and 2 into getBackupFiles and restoreFiles, and writes each result to the
 * reply parcel. Callers must use the same codes and interface descriptor.
 */
package com.miui.home.launcher.cloudbackup;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBackupRestoreHome extends IInterface {
    List<Bundle> getBackupFiles();

    boolean restoreFiles(List<Uri> list);

    abstract class Stub extends Binder implements IBackupRestoreHome {
        public Stub() {
            // Registers the descriptor so that a queryLocalInterface lookup in the same process
            // returns this object.
            attachInterface(this, "com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Checks that the caller wrote the same descriptor token before the arguments.
                    data.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    List backupFiles = getBackupFiles();
                    reply.writeNoException();
                    // A null list, as getBackupFiles returns on failure, is written as a -1 length
                    // marker.
                    reply.writeTypedList(backupFiles);
                    return true;
                case 2:
                    data.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    List<Uri> uriList = data.createTypedArrayList(Uri.CREATOR);
                    data.createTypedArrayList(Uri.CREATOR);
                    boolean restoreFiles = restoreFiles(uriList);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0.
                    reply.writeInt(restoreFiles ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query with the same interface name.
                    reply.writeString("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    return true;
                default:
                    // Any other code falls back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
