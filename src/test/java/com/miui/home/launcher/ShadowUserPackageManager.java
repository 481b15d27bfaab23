package com.miui.home.launcher;

import android.content.pm.IPackageDeleteObserver;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** As the platform does, a package delete for this user is the plain delete (Robolectric's does nothing). */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowUserPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId) {
        if (userId == UserHandle.myUserId()) {
            deletePackage(packageName, observer, flags);
        }
    }
}
