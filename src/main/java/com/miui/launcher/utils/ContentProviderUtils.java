/*
 * Checks for content providers and calls their methods through the context's ContentResolver.
 * Failures are turned into false or null instead of being thrown.
 */
package com.miui.launcher.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public final class ContentProviderUtils {

    private ContentProviderUtils() {
    }

    /**
     * The resolver gives null when no provider has this URI's authority. A client it does return
     * is closed at once, so the check holds no connection.
     */
    public static boolean isProviderExists(Context context, Uri uri) {
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }

    /**
     * Calls a method of the provider with that authority (or content:// URI); null when it is
     * missing or fails.
     */
    public static Bundle getResultFromProvider(Context context, String authority, String method, String arg, Bundle extras) {
        try {
            Uri uri = Uri.parse(authority.startsWith("content://") ? authority : "content://" + authority);
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            Log.w("ContentProviderUtils", "call " + method + " on " + authority + " failed", e);
            return null;
        }
    }
}
