/*
 * Keeps an application context in a static field for other classes to read, and tests whether a
 * Firebase instance ID can be fetched.
 */
package com.mi.globallauncher;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public final class CommercialBootstrap {

    public interface RemoteConfigCallback {
        void onRemoteConfigResult();
    }

    public static Context appContext;

    public static boolean isFirebaseInitialized() {
        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
            // A null ID or any exception counts as not ready.
            if (instance.getId() != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
