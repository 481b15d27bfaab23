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
            attachInterface(this, "com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            int i3 = i;
            Parcel parcel3 = parcel;
            Parcel parcel4 = parcel2;
            switch (i3) {
                case 1:
                    parcel3.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    List backupFiles = getBackupFiles();
                    parcel2.writeNoException();
                    parcel4.writeTypedList(backupFiles);
                    return true;
                case 2:
                    parcel3.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    List<Uri> uriList = parcel3.createTypedArrayList(Uri.CREATOR);
                    parcel3.createTypedArrayList(Uri.CREATOR);
                    boolean restoreFiles = restoreFiles(uriList);
                    parcel2.writeNoException();
                    parcel4.writeInt(restoreFiles ? 1 : 0);
                    return true;
                case 1598968902:
                    parcel4.writeString("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
