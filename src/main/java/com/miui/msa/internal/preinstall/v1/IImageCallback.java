/*
 * Defines a two-method Binder callback that reports whether loading the image named by a key
 * failed or succeeded, passing a Uri on success. Stub receives transactions and dispatches them to
 * a subclass's methods. Proxy turns each call into a transaction. asInterface picks between them:
 * it uses a local object directly and otherwise wraps the binder in a Proxy.
 */
package com.miui.msa.internal.preinstall.v1;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImageCallback extends IInterface {
  void onImageLoadFailed(String imageKey) throws RemoteException;
  
  void onImageLoadSuccess(String imageKey, Uri uri) throws RemoteException;
  
  public static abstract class Stub extends Binder implements IImageCallback {
    private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IImageCallback";
    
    /**
     * Codes shared by Stub and Proxy, where failure is 2 and success is 1; both sides must use the
     * same numbers.
     */
    static final int TRANSACTION_onImageLoadFailed = 2;
    
    static final int TRANSACTION_onImageLoadSuccess = 1;
    
    public Stub() {
      attachInterface(this, "com.miui.msa.internal.preinstall.v1.IImageCallback");
    }
    
    /**
     * Returns null for a null binder, the local object when queryLocalInterface finds one
     * implementing this interface, and a new Proxy otherwise.
     */
    public static IImageCallback asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.miui.msa.internal.preinstall.v1.IImageCallback");
      if (iInterface != null && iInterface instanceof IImageCallback)
        return (IImageCallback)iInterface; 
      return new Proxy(binder);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      Uri uri;
      // The interface query transaction is answered by writing the descriptor into the reply.
      if (code != INTERFACE_TRANSACTION) {
        switch (code) {
          default:
            return super.onTransact(code, data, reply, flags);
          case 2:
            data.enforceInterface("com.miui.msa.internal.preinstall.v1.IImageCallback");
            onImageLoadFailed(data.readString());
            reply.writeNoException();
            return true;
          // Success breaks out of the switch to the code below, which reads the key and then an
          // int flag.
          case 1:
            break;
        } 
        data.enforceInterface("com.miui.msa.internal.preinstall.v1.IImageCallback");
        String imageKey = data.readString();
        // A nonzero flag means a Uri follows in the parcel; zero means the sender passed null.
        if (data.readInt() != 0) {
          uri = Uri.CREATOR.createFromParcel(data);
        } else {
          uri = null;
        } 
        onImageLoadSuccess(imageKey, uri);
        reply.writeNoException();
        return true;
      } 
      reply.writeString("com.miui.msa.internal.preinstall.v1.IImageCallback");
      return true;
    }
    
    static class Proxy implements IImageCallback {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.miui.msa.internal.preinstall.v1.IImageCallback";
      }
      
      public void onImageLoadFailed(String imageKey) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.miui.msa.internal.preinstall.v1.IImageCallback");
          parcel1.writeString(imageKey);
          // Sent with flags 0, so the call waits for the reply, and readException then rethrows
          // any exception the remote side recorded.
          this.mRemote.transact(2, parcel1, parcel2, 0);
          parcel2.readException();
          return;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
      
      public void onImageLoadSuccess(String imageKey, Uri uri) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.miui.msa.internal.preinstall.v1.IImageCallback");
          parcel1.writeString(imageKey);
          // Writes the same 1 or 0 marker before the Uri that onTransact checks, keeping the two
          // sides in step.
          if (uri != null) {
            parcel1.writeInt(1);
            uri.writeToParcel(parcel1, 0);
          } else {
            parcel1.writeInt(0);
          } 
          this.mRemote.transact(1, parcel1, parcel2, 0);
          parcel2.readException();
          return;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
    }
  }
}
