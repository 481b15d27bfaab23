package com.miui.home.launcher;

import android.os.UserHandle;

/**
 * What changed in the installed packages, as the model hands it to the launcher.
 */
public final class PackageChanges {
    private PackageChanges() {
    }

    /** A package that left: gone for good, or only being replaced (update, unmounted storage). */
    public static final class RemovedPackage {
        public final String packageName;
        public final UserHandle user;
        public final boolean isReplacing;
        /** Items of a silently removed package keep their rows. */
        public final boolean isSilent;

        public RemovedPackage(String packageName, UserHandle user, boolean isReplacing, boolean isSilent) {
            this.packageName = packageName;
            this.user = user;
            this.isReplacing = isReplacing;
            this.isSilent = isSilent;
        }

        @Override
        public String toString() {
            return packageName + (isReplacing ? " (replacing)" : "") + (isSilent ? " (silent)" : "");
        }
    }
}
