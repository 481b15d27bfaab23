/*
 * A process-wide holder for a broadcast receiver that fans out two kinds of notices. Calendar
 * provider changes and birthday reminder broadcasts go to a single weakly held DataChangeListener.
 * Permission-result broadcasts, such as those sent by RequestPermissionDialogActivity, are matched
 * by request code to a stored PermissionResultCallback. Each stored callback is used once and then
 * dropped.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CalendarNotifier {

    public static volatile CalendarNotifier instance = null;

    public WeakReference<DataChangeListener> dataChangeListener;

    /**
     * Keys are request codes. An entry is removed as soon as a result broadcast with its code
     * arrives, so each code is answered at most once.
     */
    public HashMap<Integer, WeakReference<PermissionResultCallback>> permissionCallbacks;

    public Context appContext;

    /**
     * Public flag next to the receiver for tracking whether it is registered.
     */
    public boolean registered = false;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("android.intent.action.PROVIDER_CHANGED".equals(action) || "com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER".equals(action)) {
                    if (dataChangeListener != null) {
                        DataChangeListener callback = dataChangeListener.get();
                        if (callback != null) {
                            callback.onDataChange();
                        }
                    }
                } else if ("com.mi.android.globallaunches.REQUEST_PERMISSION".equals(action)) {
                    // A missing extra yields -1, which matches only if a callback was stored under
                    // -1.
                    final int requestCode = intent.getIntExtra("key_permission_request_code", -1);
                    String str = "ACTION_BROADCAST_REQUEST_PERMISSION " + requestCode;
                    if (permissionCallbacks != null && permissionCallbacks.containsKey(requestCode)) {
                        boolean allGranted = intent.getBooleanExtra("key_permission_allgranted", false);
                        String[] denied = intent.getStringArrayExtra("key_permission_denied");
                        WeakReference<PermissionResultCallback> callback = permissionCallbacks.get(requestCode);
                        // A collected callback is skipped, but the entry is still removed below.
                        if (!(callback == null || callback.get() == null)) {
                            callback.get().onResult(allGranted);
                        }
                        permissionCallbacks.remove(requestCode);
                    }
                }
            }
        }
    };

    private CalendarNotifier(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The first caller's
     * context wins.
     */
    public static CalendarNotifier getInstance(Context appContext) {
        if (instance == null) {
            synchronized (CalendarNotifier.class) {
                if (instance == null) {
                    instance = new CalendarNotifier(appContext);
                }
            }
        }
        return instance;
    }

    public interface PermissionResultCallback {
        void onResult(boolean allGranted);
    }

    public interface DataCallback {
        void onDataCallback(String json);
    }

    public interface DataChangeListener {
        void onDataChange();
    }
}
