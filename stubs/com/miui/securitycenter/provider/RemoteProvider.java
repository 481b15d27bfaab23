package com.miui.securitycenter.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the security app's remote provider (authority com.miui.securitycenter.remoteprovider):
 * call("callPreference", "GET", {type 0, key, default}) answers {key: int} from the app's
 * preferences (PREFS, written by its scans), or the default when the key was never written.
 * Tests and the start register it with Robolectric.
 */
public class RemoteProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.securitycenter.remoteprovider";
    public static final String PREFS = "remote_provider_preferences";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"callPreference".equals(method) || !"GET".equals(arg) || extras == null || extras.getInt("type", -1) != 0) {
            return null;
        }
        String key = extras.getString("key");
        Bundle result = new Bundle();
        result.putInt(key, getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, extras.getInt("default")));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
