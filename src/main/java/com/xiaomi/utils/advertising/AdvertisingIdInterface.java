/*
 * Declares the two identifier-service calls, the ID and the limit-ad-tracking flag, that
 * AdvertisingIdHelper makes on local or proxied binders.
 */
package com.xiaomi.utils.advertising;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * AdvertisingId 服务的 aidl 接口
 */
public interface AdvertisingIdInterface extends
        IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
