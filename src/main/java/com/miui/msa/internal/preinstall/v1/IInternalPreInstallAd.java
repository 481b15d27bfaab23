/*
 * Defines a Binder IPC contract for a folder's recommendation entries: loading the entries,
 * fetching an image by URL through a callback, reporting a view, click or dislike, and reading a
 * CNColudControlInfo value. Callers get an implementation from Stub.asInterface. If the binder
 * lives in the same process, that is the local object; otherwise it is a Proxy. Proxy writes the
 * interface token and the arguments into a Parcel, transacts with a fixed code and reads the
 * reply. Stub.onTransact checks the token, reads the arguments in the same order, calls the real
 * method and writes any result, so both sides must agree on every code and field order.
 */
package com.miui.msa.internal.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IInternalPreInstallAd extends IInterface
{
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IInternalPreInstallAd
	{
		/**
		 * Token written first into every request and checked by enforceInterface; it is also the
		 * key that queryLocalInterface matches, so the remote side must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IInternalPreInstallAd";
	    /**
	     * Codes are offsets from FIRST_CALL_TRANSACTION, 0 to 5 in the order
	     * loadDesktopRecommendAdInfo, loadImage, handleView, handleClick, handleDislike,
	     * getCNColudControl; the process on the other end must use the same numbers, so
	     * renumbering routes calls to the wrong method.
	     */
	    static final int TRANSACTION_getCNColudControl = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_handleClick = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_handleDislike = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_handleView = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_loadDesktopRecommendAdInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_loadImage = (IBinder.FIRST_CALL_TRANSACTION + 1);
		
		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub()
		{
			// Registering under DESCRIPTOR makes queryLocalInterface on this binder return the
			// object itself, so same-process callers skip parceling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an com.miui.msa.internal.preinstall.v1.IInternalPreInstallAd
         * interface, generating a proxy if needed.
		 */
		public static IInternalPreInstallAd asInterface(IBinder obj)
		{
			// A null binder yields null rather than a Proxy wrapping nothing.
			if ((obj == null))
			{
				return null;
			}
			// Non-null only for a binder in this process that attached DESCRIPTOR; then calls go
			// straight to the object, otherwise they are marshalled by a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IInternalPreInstallAd)))
			{
				return (IInternalPreInstallAd) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// The platform's descriptor query is answered without enforceInterface, since such a
			// request carries no token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_loadDesktopRecommendAdInfo:
			{
				// Rejects a request whose leading token is not DESCRIPTOR, meaning it was built
				// for another interface.
				data.enforceInterface(DESCRIPTOR);
				FolderInfo _arg0;
				// A nullable parcelable is preceded by a presence flag: 0 means null and no body
				// follows, any other value means the object's fields follow.
				if ((0 != data.readInt()))
				{
					_arg0 = FolderInfo.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}
				List<FolderRecommendAdInfo> _result = this.loadDesktopRecommendAdInfo(_arg0);
				reply.writeNoException();
				// writeTypedList writes -1 for a null list, which the proxy's createTypedArrayList
				// reads back as null, so null and empty results stay distinct.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_loadImage:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				IImageCallback _arg1;
				// The callback arrives as a binder; asInterface turns it into a proxy back to the
				// caller's process, or the local object when the caller is in this one.
				_arg1 = IImageCallback.Stub.asInterface(data.readStrongBinder());
				loadImage(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
            case TRANSACTION_handleView:
            {
                data.enforceInterface(DESCRIPTOR);
                FolderRecommendAdInfo _arg0;
                if ((0 != data.readInt()))
                {
                    _arg0 = FolderRecommendAdInfo.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg0 = null;
                }
                int _arg1;
                _arg1 = data.readInt();
                handleView(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
			case TRANSACTION_handleClick:
			{
				data.enforceInterface(DESCRIPTOR);
				List<FolderRecommendAdInfo> _arg0;
				// No presence flag here because the typed list encodes null itself; after it come
				// the int index and then the long folder id, the order Proxy.handleClick writes
				// them.
				_arg0 = data.createTypedArrayList(FolderRecommendAdInfo.CREATOR);
				int _arg1;
				_arg1 = data.readInt();
				
				long _argFolderId;
				_argFolderId = data.readLong();
				
				this.handleClick(_arg0,_arg1,_argFolderId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_handleDislike:
			{
				data.enforceInterface(DESCRIPTOR);
				FolderRecommendAdInfo _arg0;
				if ((0 != data.readInt()))
				{
					_arg0 = FolderRecommendAdInfo.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}
				int _arg1;
				_arg1 = data.readInt();
				this.handleDislike(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getCNColudControl:
			{
				data.enforceInterface(DESCRIPTOR);
				CNColudControlInfo _result = this.getCNColudControl();
				reply.writeNoException();
				// The return value uses the same presence flag; PARCELABLE_WRITE_RETURN_VALUE
				// tells writeToParcel the object is being written as a result.
				if ((_result != null))
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			default:
			{
				// Hand off to the super class for anything we don't
				// explicitly handle.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}
		
		/**
		 * Client side of the contract: each method obtains two Parcels and recycles them in
		 * finally, so they go back to the pool even when transact or readException throws.
		 */
		static class Proxy implements IInternalPreInstallAd
		{
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			@Override
			public CNColudControlInfo getCNColudControl() throws RemoteException
			{
				CNColudControlInfo _result;
				_result = null;

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
				    _data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a two-way blocking call, so the calling thread waits
					// until the remote onTransact has written the reply.
					mRemote.transact(TRANSACTION_getCNColudControl, _data, _reply, 0);
					// Rethrows an exception the remote side wrote into the reply in place of
					// writeNoException; it has to be read before any result field.
					_reply.readException();
					if ((0 != _reply.readInt()))
					{
						_result = CNColudControlInfo.CREATOR.createFromParcel(_reply);
					}
					else
					{
						_result = null;
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException
			{
				List<FolderRecommendAdInfo> _result;
				_result = null;
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((folderInfo != null))
					{
						_data.writeInt(1);
						folderInfo.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_loadDesktopRecommendAdInfo, _data, _reply, 0);
					_reply.readException();
					// Reads the list written by the stub's writeTypedList, giving null when the
					// remote method returned null.
					_result = _reply.createTypedArrayList(FolderRecommendAdInfo.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
            @Override
            public void loadImage(String url, IImageCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_loadImage, _data, _reply,0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void handleClick(List<FolderRecommendAdInfo> infos, int appIndex, long folderId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(infos);
                    _data.writeInt(appIndex);
                    
                    // The folder id follows the index; swapping these writes here or the reads in
                    // onTransact would misread both values.
                    _data.writeLong(folderId);
                    
                    mRemote.transact(TRANSACTION_handleClick, _data, _reply,0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
			
			@Override
            public void handleDislike(FolderRecommendAdInfo info, int position) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence flag that the stub tests before creating FolderRecommendAdInfo
                    // from the parcel.
                    if (info != null)
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _data.writeInt(position);
                    mRemote.transact(TRANSACTION_handleDislike, _data, _reply,0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void handleView(FolderRecommendAdInfo info, int position) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null info is sent as flag 0 alone; the position int follows in both cases.
                    if (info != null)
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _data.writeInt(position);
                    mRemote.transact(TRANSACTION_handleView, _data, _reply,0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
	/**
	 * Null when the remote side returned null, since the stub then writes flag 0 and Proxy leaves
	 * the result null.
	 */
	CNColudControlInfo getCNColudControl() throws RemoteException;
    
	List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException;
	
    void loadImage(String url, IImageCallback callback) throws RemoteException;
    
    /**
     * Parameter order matches the parcel order: list, index, folder id.
     */
    void handleClick(List<FolderRecommendAdInfo> info, int appIndex,long folderId) throws RemoteException;

    void handleDislike(FolderRecommendAdInfo info, int position) throws RemoteException;

    void handleView(FolderRecommendAdInfo info, int position) throws RemoteException;
}
