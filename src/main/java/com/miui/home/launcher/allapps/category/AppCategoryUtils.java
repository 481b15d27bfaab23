/*
 * Static helpers that match launcher apps against saved ComponentKey lists. They extract package
 * names, find or locate a key, compare app lists in order, prune apps of a package whose other
 * components are saved, and reorder apps by their position in a key list. Matching goes through
 * ComponentKey.equals, on keys built from each app with updateFromAppInfo.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public final class AppCategoryUtils {
    /**
     * Keeps the key order and any duplicate packages; keys without a componentName are skipped.
     */
    public static List<String> getPackageNames(List<ComponentKey> keys) {
        List<String> packages = new ArrayList<>();
        for (ComponentKey key : keys) {
            if (key.componentName != null) {
                packages.add(key.componentName.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Removes apps whose package appears among the keys while their own component does not.
     * Example: keys [com.a/.Main] and apps [com.a/.Main, com.a/.Other, com.b/.X] leave
     * [com.a/.Main, com.b/.X]. Null or empty keys leave the list untouched.
     */
    public static void removeMatchedApps(List<AppInfo> appInfos, List<ComponentKey> contentKeys) {
        if (contentKeys != null && !contentKeys.isEmpty()) {
            // Matches are gathered first and removed in one removeAll afterwards, so the list is
            // not changed while it is walked; with no scheduler, the subscribe visits every item
            // synchronously.
            List<AppInfo> matchedApps = new ArrayList<>();
            io.reactivex.Observable.fromIterable(appInfos).subscribe(info -> {
                collectMatched(contentKeys, matchedApps, info);
            });
            appInfos.removeAll(matchedApps);
        }
    }

    // Collects apps whose package appears in the keys while their own component does not.
    private static void collectMatched(List<ComponentKey> contentKeys, List<AppInfo> matchedApps, AppInfo appInfo) {
        ComponentKey componentKey = new ComponentKey();
        componentKey.updateFromAppInfo(appInfo);
        String pkg = appInfo.getPackageName();
        boolean findPkg = false;
        for (ComponentKey contentKey : contentKeys) {
            // Every key must carry a componentName here, unlike in getPackageNames.
            if (pkg.equals(contentKey.componentName.getPackageName())) {
                findPkg = true;
                break;
            }
        }
        if (findPkg) {
            if (!contentKeys.contains(componentKey)) {
                matchedApps.add(appInfo);
            }
        }
    }

    public static boolean containsKey(List<ComponentKey> keys, ComponentKey key) {
        for (ComponentKey value : keys) {
            if (key.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static int indexOfKey(List<ComponentKey> keyList, ComponentKey key) {
        if (keyList == null || keyList.size() == 0) {
            return -1;
        }
        int count = keyList.size();
        for (int i = 0; i < count; i++) {
            ComponentKey componentKey = keyList.get(i);
            // Returns the first match, so later duplicates of a key are never reported.
            if (key.equals(componentKey)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isSameApps(List<AppInfo> left, List<AppInfo> right) {
        // A null left list gives false even when right is also null, and right must be non-null
        // otherwise. Equality is by position, so the same apps in another order count as
        // different.
        if (left == null) {
            return false;
        }
        if (left.size() != right.size()) {
            return false;
        }
        int size = left.size();
        for (int i = 0; i < size; i++) {
            AppInfo leftApp = left.get(i);
            AppInfo rightApp = right.get(i);
            if (!leftApp.equals(rightApp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orders the apps by the position of their component in keys (a custom category keeps the
     * order it was saved in); apps whose component is not listed keep their order after them.
     */
    public static void sortByComponents(List<? extends ShortcutInfo2> apps, List<ComponentKey> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        List<ShortcutInfo2> sorted = new ArrayList<>(apps);
        // Example: keys [C, A] and apps [A, B, C] give ranks A=1, B=MAX_VALUE and C=0, so the list
        // becomes [C, A, B]. Each comparison rescans keys.
        sorted.sort((a, b) -> Integer.compare(rankOf(keys, a), rankOf(keys, b)));
        // The sorted copy is written back into the caller's list, which must therefore be
        // modifiable.
        List<ShortcutInfo2> target = (List<ShortcutInfo2>) apps;
        target.clear();
        target.addAll(sorted);
    }

    private static int rankOf(List<ComponentKey> keys, ShortcutInfo2 app) {
        int index = indexOfKey(keys, app.getComponentKey());
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
