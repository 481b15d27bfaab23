package com.miui.home.launcher;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collection;

/**
 * As the platform does, a content resolver takes change notifications from several threads at once (Robolectric's
 * records them in a plain list, which two threads adding at once can break): they pass one at a time.
 */
@Implements(ContentResolver.class)
public class ShadowSerialNotifications extends ShadowContentResolver {
    private static final Object LOCK = new Object();

    @Implementation
    @Override
    protected void notifyChange(Collection<Uri> uris, ContentObserver observer, int flags) {
        synchronized (LOCK) {
            super.notifyChange(uris, observer, flags);
        }
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        synchronized (LOCK) {
            super.notifyChange(uri, observer, flags);
        }
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, boolean syncToNetwork) {
        synchronized (LOCK) {
            super.notifyChange(uri, observer, syncToNetwork);
        }
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer) {
        synchronized (LOCK) {
            super.notifyChange(uri, observer);
        }
    }
}
