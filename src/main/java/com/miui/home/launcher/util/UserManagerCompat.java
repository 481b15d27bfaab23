/*
 * Wraps UserManager behind one lazily created, process-wide instance. userManager is fetched only
 * on Android N and later. Every method except getUserForSerialNumber checks the version first and
 * returns a fixed fallback below N.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.List;

public final class UserManagerCompat {
    private static UserManagerCompat instance;
    protected UserManager userManager;

    private UserManagerCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        }
    }

    public static UserManagerCompat getInstance(Context context) {
        // Creation is not synchronized, and the context of the first call is the one used.
        if (instance == null) {
            instance = new UserManagerCompat(context);
        }
        return instance;
    }

    public final List<UserHandle> getUserProfiles() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below N this returns null rather than an empty list. From N on, a null result is
            // replaced by an empty list.
            return null;
        }
        List<UserHandle> profiles = this.userManager.getUserProfiles();
        return profiles == null ? Collections.emptyList() : profiles;
    }

    public final boolean isQuietModeEnabled(UserHandle userHandle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return this.userManager.isQuietModeEnabled(userHandle);
    }

    public final long getSerialNumber(UserHandle userHandle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // -1 is the result for every user below N.
            return -1;
        }
        return this.userManager.getSerialNumberForUser(userHandle);
    }

    /**
     * The user with that serial number, or null when there is none.
     */
    public final UserHandle getUserForSerialNumber(long serialNumber) {
        return this.userManager.getUserForSerialNumber(serialNumber);
    }

    public final boolean isUserUnlocked(UserHandle userHandle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try {
            return this.userManager.isUserUnlocked(userHandle);
        } catch (Exception e) {
            // Any exception from the query is treated as a locked user.
            return false;
        }
    }
}
