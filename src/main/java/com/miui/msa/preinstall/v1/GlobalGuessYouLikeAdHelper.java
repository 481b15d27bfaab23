/*
 * Client for a remote service that serves folder ad recommendations and cloud-control info,
 * records views, clicks and dislikes, and loads images. Callers share one instance per process,
 * obtained through getInstance. Every public call first refuses to run on the main thread. It then
 * asks the package manager whether a service answers the intent. Only then does it hand the call
 * to a RemoteMethodInvoker, whose innerInvoke receives the service interface. Image loading also
 * uses two static maps shared by all callers: a url-to-Uri cache of finished downloads, and a
 * url-to-callbacks table that merges concurrent requests for the same url into one remote request.
 */
package com.miui.msa.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalImageCallback;
import com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd;
import com.miui.msa.global.guessyoulike.v1.IGlobalImageCallback;
import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全球投放告相关manager<br>
 * isSupported判断是否支持
 */
public class GlobalGuessYouLikeAdHelper {
    private static final String TAG = "GlobalGuessYouLikeAdHelper";
    private static GlobalGuessYouLikeAdHelper sInstance;
    private Context mContext;
    private static final String ACTION_GLOBAL_GUESS_YOU_LIKE = "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE";
    /**
     * Keys are image urls and values are the Uris the service reports on success. This class only
     * adds entries; loadImage bypasses an entry whose file has gone rather than deleting it.
     */
    private static ConcurrentHashMap<String, Uri> sCachedUri = new ConcurrentHashMap<>();
    /**
     * A url key being present means a remote download for it is in flight, and its value holds
     * every callback waiting on it. All check, create and remove steps on this map run inside
     * synchronized(sLoadingIcons), so loadImage and LoadImageCallback do not interleave on the
     * same url.
     */
    private static Map<String, HashSet<GlobalImageCallback>> sLoadingIcons = new ConcurrentHashMap<>();

    private GlobalGuessYouLikeAdHelper(Context context) {
        // The application context is used when there is one, so the singleton does not keep an
        // Activity passed by the first caller alive. The given context is kept only if
        // getApplicationContext returns null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * This throws rather than returning quietly. invoke hands back the service's result directly,
     * so the calling thread waits for the remote call.
     */
    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * 构建intent
     */
    private Intent buildIntent() {
        Intent intent = new Intent(ACTION_GLOBAL_GUESS_YOU_LIKE);
        // The action alone could match services in other packages, so resolution is pinned to the
        // package the device utility reports.
        intent.setPackage(MiuiDeviceUtils.getMsaPackageName(mContext));
        return intent;
    }

    /**
     * 获取单例
     */
    public static GlobalGuessYouLikeAdHelper getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from building two instances. Only the first caller's context
        // is used; later context arguments are ignored.
        if (sInstance == null) {
            synchronized (GlobalGuessYouLikeAdHelper.class) {
                if (sInstance == null) {
                    sInstance = new GlobalGuessYouLikeAdHelper(context);
                }
            }
        }
        return sInstance;
    }

    private boolean isSupported() {
        Intent intent = buildIntent();
        // With flags 0, any service in the target package that declares the action counts. A null
        // or empty list makes every public method return null or do nothing, without calling
        // invoke.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(intent, 0);
        return list != null && !list.isEmpty();
    }

    /**
     * 获取全球云控信息
     */
    public GlobalColudControlInfo getGlobalColudControl() {
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }
        MLog.d(TAG, "getGlobalColudControl");
        // innerInvoke logs any exception from the service and returns null. result is therefore
        // null both when the call fails and when the service has no info.
        GlobalColudControlInfo result = new RemoteMethodInvoker<GlobalColudControlInfo, IGlobalGuessYouLikeAd>(mContext,
                IGlobalGuessYouLikeAd.class) {
            @Override
            public GlobalColudControlInfo innerInvoke(IGlobalGuessYouLikeAd Iad) {

                try {
                    return Iad.getGlobalColudControl();
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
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
     * 上报广告点击数据
     */
    public void handleClick(List<GlobalFolderRecommendAdInfo> infos, int appIndex, long folderId) {
        // appIndex and folderId go to the service unchanged. Nothing comes back to the caller, and
        // a failure is only logged.
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "handleClick");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext,
                IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd Iad) {

                try {
                    Iad.handleClick(infos, appIndex, folderId);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 上报不喜欢数据
     */
    public void handleDislike(GlobalFolderRecommendAdInfo info, int position) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "handleDislike");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext,
                IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd Iad) {

                try {
                    Iad.handleDislike(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 上报展示数据
     */
    public void handleView(final GlobalFolderRecommendAdInfo info, int position) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "handleView");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext,
                IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd Iad) {

                try {
                    Iad.handleView(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 获取广告数据
     */
    public List<GlobalFolderRecommendAdInfo> loadGlobalFolderRecommendAdInfo(GlobalFolderInfo folderInfo) {
        avoidOnMainThread();
        if (!isSupported()) {
            MLog.e(TAG, "loadGlobalFolderRecommendAdInfo error by not supported!");
            return null;
        }
        MLog.d(TAG, "loadGlobalFolderRecommendAdInfo");
        // Unlike the other methods, innerInvoke here catches nothing: a RemoteException from
        // loadDesktopRecommendAdInfo is declared and left to RemoteMethodInvoker.
        List<GlobalFolderRecommendAdInfo> result = new RemoteMethodInvoker<List<GlobalFolderRecommendAdInfo>, IGlobalGuessYouLikeAd>(mContext,
                IGlobalGuessYouLikeAd.class) {
            @Override
            public List<GlobalFolderRecommendAdInfo> innerInvoke(IGlobalGuessYouLikeAd Iad) throws RemoteException {
                return Iad.loadDesktopRecommendAdInfo(folderInfo);
            }
        }.invoke(buildIntent());
        if (result != null) {
            return result;
        }

        return null;
    }

    /**
     * Results arrive only through callback. On a cache hit it runs on the calling thread;
     * otherwise it runs when the service calls LoadImageCallback. If the service is not supported,
     * the callback is never called.
     */
    public void loadImage(String url, GlobalImageCallback callback) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "loadImage");

        try {
            // Example: a url with a cached Uri whose file still exists gets onImageLoadSuccess
            // right away. If that file was deleted, uri is cleared and the request falls through
            // to a new download.
            Uri uri = sCachedUri.get(url);
            if (uri != null) {
                File file = new File(uri.getPath());
                if (!file.exists()) {//判断文件是否存在，文件不存在则进行下载
                    uri = null;
                }
            }
            if (uri != null) {
                MLog.e(TAG, "callback return");
                callback.onImageLoadSuccess(url, uri);
                return;
            }

            // Example: thread 1 asks for url A, finds no key, creates the set {cb1} and sends one
            // remote request. Thread 2 asks for A before the reply arrives, finds the key, and the
            // set becomes {cb1, cb2} with no second request. The single reply then notifies both.
            // Because the set is a HashSet, the same callback added twice is notified once.
            synchronized (sLoadingIcons) {
                Set<GlobalImageCallback> collaboptor = sLoadingIcons.get(url);
                // This is read before the put below, so it records whether another request for
                // this url was already in flight.
                boolean callbacksExists = sLoadingIcons.containsKey(url);
                if (collaboptor == null) { // 初次请求
                    collaboptor = new HashSet<>();
                    sLoadingIcons.put(url, (HashSet<GlobalImageCallback>) collaboptor);
                }
                collaboptor.add(callback);

                if (!callbacksExists) {
                    // A one-element array is used because the anonymous class can only capture
                    // effectively final locals. It records whether the service accepted the
                    // request.
                    final boolean[] started = new boolean[1];
                    new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext,
                            IGlobalGuessYouLikeAd.class) {
                        @Override
                        public Void innerInvoke(IGlobalGuessYouLikeAd iAd) {
                            try {
                                // Each request gets its own LoadImageCallback carrying the url,
                                // since the reply looks up the waiting set by that key.
                                iAd.loadImage(url, new LoadImageCallback(url));
                                started[0] = true;
                            } catch (Exception e) {
                                MLog.e(TAG, "loadImage innerInvoke exception: ", e);
                            }
                            return null;
                        }
                    }.invoke(buildIntent());
                    // If the request never reached the service, no reply will come. The entry is
                    // removed so a later call can retry, and the waiters are failed now. The lock
                    // has been held since the set was created, so here it holds only this caller's
                    // callback.
                    if (!started[0]) {
                        sLoadingIcons.remove(url);
                        for (GlobalImageCallback waiting : collaboptor) {
                            waiting.onImageLoadFailed(url);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by a callback, is logged and not rethrown.
            MLog.e(TAG, "loadImage exception: ", ex);
        }
    }

    /**
     * The service calls this binder to report the outcome of one image request. The waiting set is
     * looked up by mUrl, the url it was built with, while the url argument the service sends is
     * what reaches the callbacks.
     */
    class LoadImageCallback extends IGlobalImageCallback.Stub {
        private String mUrl;

        LoadImageCallback(String url) {
            mUrl = url;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onImageLoadFailed(String url) throws RemoteException {
            try {
                synchronized (sLoadingIcons) {
                    // remove, rather than get, ends the in-flight state, so a later loadImage for
                    // this url starts a fresh request. The callbacks run while the lock is held.
                    Set<GlobalImageCallback> collaboptor = sLoadingIcons.remove(mUrl);
                    if (collaboptor != null && collaboptor.size() > 0) {
                        Iterator<GlobalImageCallback> iter = collaboptor.iterator();
                        while (iter.hasNext()) {
                            iter.next().onImageLoadFailed(url);
                        }
                    }
                }
            } catch (Exception ex) {
                MLog.e(TAG, "onImageLoadFailed exception:", ex);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onImageLoadSuccess(String url, Uri uri)
                throws RemoteException {
            // 缓存Uri
            try {
                // The cache is written before the waiters are notified. A loadImage that arrives
                // meanwhile checks the cache before taking the lock, so it is answered from the
                // cache instead of starting another download.
                sCachedUri.put(mUrl, uri);

                synchronized (sLoadingIcons) {
                    Set<GlobalImageCallback> collaboptor = sLoadingIcons.remove(mUrl);
                    if (collaboptor != null && collaboptor.size() > 0) {
                        Iterator<GlobalImageCallback> iter = collaboptor.iterator();
                        while (iter.hasNext()) {
                            iter.next().onImageLoadSuccess(url, uri);
                        }
                    }
                }
            } catch (Exception ex) {
                MLog.e(TAG, "onImageLoadSuccess exception:", ex);
            }
        }
    }
}
