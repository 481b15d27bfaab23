package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * Icons the user may not remove by uninstalling: those of the launcher's own package.
 */
public final class ComponentFilter {
    private final Context context;

    public ComponentFilter(Context context) {
        this.context = context;
    }

    public boolean isProtected(Intent intent) {
        if (intent == null) {
            return false;
        }
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return context.getPackageName().equals(packageName);
    }
}
