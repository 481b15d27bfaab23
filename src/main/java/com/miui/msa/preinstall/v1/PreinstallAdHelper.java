/*
 * Client for the preinstall-ad service, shared as one instance per process. Each call checks that
 * it is off the main thread and that a service in the target package answers the preinstall
 * action. It then runs the matching IPreinstallAd method through RemoteMethodInvoker. Failures
 * inside innerInvoke are logged and turned into null, false or nothing, the same values returned
 * when the service is absent.
 */
package com.miui.msa.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Log;

import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;

import java.util.List;

public class PreinstallAdHelper {

    private static final String TAG = "PreinstallAdHelper";
    private final String PREINSTALL = "miui.intent.action.ad.PREINSTALL_SERVICE";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreinstallAdHelper sManager;
    private Context mContext;

    private PreinstallAdHelper(Context context) {
        // The application context keeps the singleton from holding an Activity; the given context
        // is used only if getApplicationContext returns null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    private Intent buildIntent() {
        Intent intent = new Intent(PREINSTALL);
        intent.setPackage(MiuiDeviceUtils.getMsaPackageName(mContext));
        return intent;
    }

    /**
     * 获取单例
     */
    public static PreinstallAdHelper getInstance(Context context) {
        if (sManager == null) {
            synchronized (PreinstallAdHelper.class) {
                if (sManager == null) {
                    sManager = new PreinstallAdHelper(context);
                }
            }
        }
        return sManager;
    }

    private boolean isSupported() {
        Intent intent = buildIntent();
        // A null or empty list makes every public method return null, false or nothing without
        // calling invoke.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(intent, 0);
        return list != null && !list.isEmpty();
    }

    public List<PreinstallAdInfo> getPreinstallAdInfos(int count) {
        // This log line runs before the main-thread check, so it is written even when the call
        // then throws.
        Log.d(TAG, "getPreinstallAdInfos");
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }
        List<PreinstallAdInfo> result = new RemoteMethodInvoker<List<PreinstallAdInfo>, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public List<PreinstallAdInfo> innerInvoke(IPreinstallAd iAd) {

                try {
                    // Any exception from the service, RemoteException included, is logged and
                    // becomes null.
                    return iAd.getPreinstallAdInfos(count);
                } catch (Exception e) {
                    Log.e(TAG, "getPreinstallAdInfos Error: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());

        if (result != null) {
            return result;
        }
        return null;
    }

    public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count ,String tagId) {
        Log.d(TAG, "getPreinstallAdInfosByTagId");
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }
        List<PreinstallAdInfo> result = new RemoteMethodInvoker<List<PreinstallAdInfo>, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public List<PreinstallAdInfo> innerInvoke(IPreinstallAd iAd) {

                try {
                    // count and tagId go to the service as given.
                    return iAd.getPreinstallAdInfosByTagId(count, tagId);
                } catch (Exception e) {
                    Log.e(TAG, "getPreinstallAdInfosError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());

        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * Returns false when the service is absent, when the call throws, or when invoke yields null;
     * otherwise it returns the service's own answer. Example: the service throws, innerInvoke
     * returns false, and the caller gets false.
     */
    public boolean handleClick(PreinstallAdInfo info) {
        avoidOnMainThread();
        if (!isSupported()) {
            return false;
        }
        Boolean result = new RemoteMethodInvoker<Boolean, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public Boolean innerInvoke(IPreinstallAd IAd) {

                try {
                    return IAd.handleClick(info);
                } catch (Exception e) {
                    Log.e(TAG, "handleClickError: ", e);
                }
                return false;
            }
        }.invoke(buildIntent());

        // This is reached only off the main thread with the service present.
        MLog.d(TAG, "handleClick->isSupported.result" + result);
        if (result != null) {
            return result;
        }

        return false;
    }

    /**
     * Nothing is returned to the caller; a failure is only logged.
     */
    public void handleDislike(PreinstallAdInfo info) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        new RemoteMethodInvoker<Void, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public Void innerInvoke(IPreinstallAd IAd) {

                try {
                    IAd.handleDislike(info);
                } catch (Exception e) {
                    Log.e(TAG, "showDislikeWindows: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * tagId is passed through as given, next to info.
     */
    public void handleDislikeByTagId(PreinstallAdInfo info ,String tagId) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        new RemoteMethodInvoker<Void, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public Void innerInvoke(IPreinstallAd IAd) {

                try {
                    IAd.handleDislikeByTagId(info, tagId);
                } catch (Exception e) {
                    Log.e(TAG, "showDislikeWindows: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * The whole list goes to the service in one transaction as a typed list.
     */
    public void handleView(List<PreinstallAdInfo> infos) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        new RemoteMethodInvoker<Void, IPreinstallAd>(mContext,
                IPreinstallAd.class) {
            @Override
            public Void innerInvoke(IPreinstallAd IAd) {

                try {
                    IAd.handleView(infos);
                } catch (Exception e) {
                    Log.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

}
