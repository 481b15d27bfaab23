/*
 * Extends the resolving shadow, so resolveActivity is answered as it is there, while getShortcuts
 * and startShortcut are replaced here.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * As the platform does, LauncherApps answers a query for an activity's dynamic and manifest
 * shortcuts and starts a shortcut's intent (Robolectric's shadow takes only queries that ask for
 * the pinned ones too, and starts none).
 */
@Implements(LauncherApps.class)
public class ShadowShortcutQueries extends ShadowResolvingLauncherApps {
    @Implementation
    @Override
    protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
        // The caller's flags are read from the query's private field so that they can be put back
        // unchanged after the widened call.
        int flags = ReflectionHelpers.getField(query, "mQueryFlags");
        if ((flags & LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) != 0) {
            return super.getShortcuts(query, user);
        }
        // Both flags are added on the caller's own query object for the superclass call, and the
        // original flags are restored right after it. The result then keeps only shortcuts whose
        // isDynamic is true. Example: a query for dynamic shortcuts alone reaches Robolectric as
        // dynamic plus pinned, and any pinned-only shortcut is filtered out.
        query.setQueryFlags(flags | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        List<ShortcutInfo> shortcuts = super.getShortcuts(query, user);
        query.setQueryFlags(flags);
        return shortcuts.stream().filter(ShortcutInfo::isDynamic).collect(Collectors.toList());
    }

    @Implementation
    @Override
    protected void startShortcut(String packageName, String shortcutId, Rect sourceBounds, Bundle startActivityOptions, UserHandle user) {
        // One shortcut is looked up by package and id through super.getShortcuts, so the rewriting
        // above is skipped.
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery().setPackage(packageName)
                .setShortcutIds(Collections.singletonList(shortcutId))
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        for (ShortcutInfo shortcut : super.getShortcuts(query, user)) {
            // NEW_TASK is added because the start comes from the application context. addFlags
            // changes the shortcut's own intent, and a query with no match starts nothing.
            RuntimeEnvironment.getApplication().startActivity(shortcut.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
