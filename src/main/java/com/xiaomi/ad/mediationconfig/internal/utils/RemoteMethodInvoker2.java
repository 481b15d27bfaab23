package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Context;
import android.os.IInterface;

import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;

/**
 * The binder invoker of the config SDK: a RemoteMethodInvoker whose call is invokeRemote.
 * startTime is when the caller started the call.
 */
public abstract class RemoteMethodInvoker2 extends RemoteMethodInvoker<Object, IInterface> {
    public long startTime;

    @SuppressWarnings("unchecked")
    public RemoteMethodInvoker2(Context context, Class<? extends IInterface> type) {
        super(context, (Class<IInterface>) type);
    }

    public abstract Object invokeRemote(IInterface service);

    @Override
    public final Object innerInvoke(IInterface service) {
        return invokeRemote(service);
    }
}
