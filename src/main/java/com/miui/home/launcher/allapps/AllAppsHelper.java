package com.miui.home.launcher.allapps;

import android.content.Context;

import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.CollatorComparator;

import java.util.Comparator;

/**
 * Drawer order of apps: by title in the locale's collation (titles that start with a letter or
 * digit first), then by component for equal titles.
 */
public final class AllAppsHelper implements Comparator<ShortcutInfo2> {
    private final CollatorComparator collator = new CollatorComparator();

    public AllAppsHelper(Context context) {
    }

    public final int compareApps(ShortcutInfo2 a, ShortcutInfo2 b) {
        String titleA = a.getTitle() == null ? "" : a.getTitle().trim();
        String titleB = b.getTitle() == null ? "" : b.getTitle().trim();
        int result = collator.compareStrings(titleA, titleB);
        if (result == 0 && a.componentName != null && b.componentName != null) {
            result = a.componentName.compareTo(b.componentName);
        }
        return result;
    }

    @Override
    public final int compare(ShortcutInfo2 a, ShortcutInfo2 b) {
        return compareApps(a, b);
    }
}
