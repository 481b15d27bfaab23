/*
 * Wraps IInternalPreInstallAd in one process-wide helper. Each public method refuses to run on the
 * main thread and returns early unless a service answers the intent from buildIntent. Otherwise it
 * runs one remote call through an anonymous RemoteMethodInvoker given that intent. Most wrappers
 * catch exceptions inside innerInvoke, log them and yield null or nothing. loadImage adds two
 * static maps shared by all callers: sCachedUri keeps the Uri of each loaded URL, and
 * sLoadingIcons groups callbacks waiting on one URL so a single remote load serves them;
 * LoadImageCallback releases that group when the service reports the outcome.
 */
package com.miui.msa.internal.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InternalPreInstallAdHelper
{
    private static final String TAG = "InternalPreInstallAdHelper";
    
	private static final String ACTION_INTERNAL_PREINSTALL = "miui.intent.action.ad.INTERNAL_PREINSTALL_SERVICE";
	
	/**
	 * URL to the Uri reported by a successful remote load; an entry is reused only while the file
	 * at its path still exists.
	 */
	private static ConcurrentHashMap<String, Uri> sCachedUri = new ConcurrentHashMap<String, Uri>();
	
	/**
	 * URL to the callbacks waiting on it; a present key means a load is in flight. The
	 * check-then-put steps and the HashSet values are only handled inside
	 * synchronized(sLoadingIcons), since ConcurrentHashMap alone does not make those steps atomic.
	 */
	private static Map<String, HashSet<ImageCallback>> sLoadingIcons = new ConcurrentHashMap<String, HashSet<ImageCallback>>();
	
	private Context mContext;
	
	private static InternalPreInstallAdHelper sInstance;
	
	private InternalPreInstallAdHelper(Context context)
	{
	    // Keeping the application context stops the singleton from holding a shorter-lived
	    // context; the passed one is used only when getApplicationContext returns null.
	    this.mContext = context.getApplicationContext();
	    if (mContext == null) {
	        this.mContext = context;
	    }
	}
	
	private void avoidOnMainThread() {
	    // Every public method calls this first because the remote calls block; calling them on the
	    // UI thread throws RuntimeException.
	    if (Looper.getMainLooper() == Looper.myLooper()) {
	        throw new RuntimeException("Should not run on main thread.");
	    }
	}
	
	private Intent buildIntent() {
	    Intent intent = new Intent(ACTION_INTERNAL_PREINSTALL);
        // Restricting the intent to one package means only a service in that package can match it.
        intent.setPackage(MiuiDeviceUtils.getMsaPackageName(this.mContext));
        return intent;
    }
	
	public static InternalPreInstallAdHelper getInstance(Context context)
	{
		// Lazy creation with a second check under the class lock; the context of the first caller
		// is the one kept and later contexts are ignored.
		if (sInstance == null)
		{
			synchronized (InternalPreInstallAdHelper.class)
			{
				if (sInstance == null)
				{
					sInstance = new InternalPreInstallAdHelper(context);
				}
			}
		}
		return sInstance;
	}
	
	private boolean isSupported() {
	    Intent intent = buildIntent();
        // No resolved service means the public methods return null or do nothing without calling
        // RemoteMethodInvoker.
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentServices(intent, 0);
        return (infos != null) && !infos.isEmpty();
    }
	
	public CNColudControlInfo getCNColudControl()
    {
        avoidOnMainThread();
        
        if (!isSupported()) {
            return null;
        }
        
        MLog.d(TAG, "getCNColudControl");
	    // Exceptions from the remote call are caught and logged here, so the result is null both
	    // when the service returned null and when the call failed.
	    CNColudControlInfo info = new RemoteMethodInvoker<CNColudControlInfo, IInternalPreInstallAd>(this.mContext, IInternalPreInstallAd.class) {
	        public CNColudControlInfo innerInvoke(IInternalPreInstallAd ad) {
	            try {
                    return ad.getCNColudControl();
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
	            
	            return null;
	        }
	    }.invoke(buildIntent());
	    
	    if (info != null) {
	        return info;
	    }
	    
	    return null;
    }
	
	public void handleClick(final List<FolderRecommendAdInfo> infos, final int appIndex, final long folderId)
    {
        avoidOnMainThread();
        
        if (!isSupported()) {
            return;
        }
        
        MLog.d(TAG, "handleClick");
        // The type argument is Void because the call has effect only on the remote side.
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(this.mContext, IInternalPreInstallAd.class) {
            public Void innerInvoke(IInternalPreInstallAd ad) {
                try {
                    ad.handleClick(infos, appIndex,folderId);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                
                return null;
            }
        }.invoke(buildIntent());
    }
	
	public void handleDislike(final FolderRecommendAdInfo info, final int position)
    {
        avoidOnMainThread();
        
        if (!isSupported()) {
            return;
        }
        
        MLog.d(TAG, "handleDislike");
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(this.mContext, IInternalPreInstallAd.class) {
            public Void innerInvoke(IInternalPreInstallAd ad) {
                try {
                    ad.handleDislike(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                
                return null;
            }
        }.invoke(buildIntent());
    }
	
	public void handleView(final FolderRecommendAdInfo info, final int position)
    {
        avoidOnMainThread();
        
        if (!isSupported()) {
            return;
        }
        
        MLog.d(TAG, "handleView");
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(this.mContext, IInternalPreInstallAd.class) {
            public Void innerInvoke(IInternalPreInstallAd ad) {
                try {
                    ad.handleView(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                
                return null;
            }
        }.invoke(buildIntent());
    }
	
	public List<FolderRecommendAdInfo> loadFolderRecommendAdInfo(final FolderInfo folderInfo)
    {
        avoidOnMainThread();
        
        if (!isSupported()) {
            return null;
        }
        
        MLog.d(TAG, "loadDesktopRecommendAdInfo");
	    List<FolderRecommendAdInfo> list = new RemoteMethodInvoker<List<FolderRecommendAdInfo>, IInternalPreInstallAd>(this.mContext, IInternalPreInstallAd.class) {
	        // Unlike the other wrappers this innerInvoke lets RemoteException propagate, so the
	        // outcome of a failed call rests with RemoteMethodInvoker.
	        public List<FolderRecommendAdInfo> innerInvoke(IInternalPreInstallAd ad) throws RemoteException {
    	        return ad.loadDesktopRecommendAdInfo(folderInfo);
    	    }
    	}.invoke(buildIntent());
        if(list != null){
            return list;
        }
        return null;
    }
	
	public void loadImage(String url, ImageCallback callback)
	{
	    avoidOnMainThread();
	    
	    if (!isSupported()) {
            return;
        }
	    
	    MLog.d(TAG, "loadImage");
	    try {
	        
	        // On a cache hit the callback runs at once on the calling thread with no remote call;
	        // a cached Uri whose file is gone falls through to a fresh load.
	        Uri uri = sCachedUri.get(url);
            if (uri != null && new File(uri.getPath()).exists()) {
                MLog.e(TAG, "callback return");
                callback.onImageLoadSuccess(url, uri);
                return;
            }
            
            // The lock makes the in-flight check, the registration and the start of the load one
            // step. If threads A and B ask for the same URL, A starts the load, B only adds its
            // callback, and LoadImageCallback notifies both.
            synchronized (sLoadingIcons)
            {
                boolean needLoad = false;

                HashSet<ImageCallback> callbacks = sLoadingIcons.get(url);
                // needLoad depends on the key being absent before the set is created, so only the
                // first caller for a URL starts a load.
                if (!sLoadingIcons.containsKey(url)) {
                    needLoad = true;
                }

                if (callbacks == null) {
                    callbacks = new HashSet<ImageCallback>();
                    sLoadingIcons.put(url, callbacks);
                }
                
                // HashSet ignores the same callback object added twice, so it is notified once.
                callbacks.add(callback);
                
                if (needLoad)
                {
                    // A one-element array lets the anonymous class record success; it stays false
                    // if innerInvoke never ran or loadImage threw.
                    final boolean[] started = new boolean[1];
                    new RemoteMethodInvoker<Void, IInternalPreInstallAd>(
                            mContext, IInternalPreInstallAd.class)
                    {
                        @Override
                        public Void innerInvoke(IInternalPreInstallAd obj)
                        {
                            try
                            {
                                obj.loadImage(url, new LoadImageCallback(url));
                                started[0] = true;
                            }
                            catch (Exception e)
                            {
                                MLog.e(TAG, "loadImage innerInvoke exception: ", e);
                            }
                            return null;
                        }
                    }.invoke(buildIntent());
                    // The request never reached the service, so no LoadImageCallback will fire:
                    // the entry is dropped so a later request can retry, and the waiter is told of
                    // failure now.
                    if (!started[0])
                    {
                        sLoadingIcons.remove(url);
                        for (ImageCallback waiting : callbacks)
                        {
                            waiting.onImageLoadFailed(url);
                        }
                    }
                }
            }
	    } catch (Exception e) {
            MLog.e(TAG, "loadImage exception: ", e);
        }
	}
	
	/**
	 * Binder callback given to the service for one URL; mUrl selects the waiting group to release,
	 * while the url argument is what each waiter receives.
	 */
	class LoadImageCallback extends IImageCallback.Stub
    {
        private String mUrl;

        LoadImageCallback(String url)
        {
            mUrl = url;
        }

        @Override
        public void onImageLoadFailed(String url)
        {
            try
            {
                synchronized (sLoadingIcons)
                {
                    // Removing under the lock ends the in-flight state, so the next loadImage for
                    // this URL starts a new load.
                    Set<ImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0)
                    {
                        for (ImageCallback callback: callbacks)
                        {
                            callback.onImageLoadFailed(url);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                MLog.e(TAG, "onImageLoadFailed exception:", e);
            }
        }

        @Override
        public void onImageLoadSuccess(String url, Uri uri)
        {
            try
            {
                // The Uri is cached before the group is removed, so a request that finds no
                // in-flight entry finds the cached Uri instead of loading again.
                sCachedUri.put(mUrl, uri);

                synchronized (sLoadingIcons)
                {
                    Set<ImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0)
                    {
                        for (ImageCallback callback: callbacks)
                        {
                            callback.onImageLoadSuccess(url, uri);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                MLog.e(TAG, "onImageLoadSuccess exception:", e);
            }
        }
    }
}
