/*
 * Supplies, as an Observable, the apps that can be chosen for a category.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.ShortcutInfo2;

import java.util.List;

public interface AppListSource {
    io.reactivex.Observable<List<? extends ShortcutInfo2>> loadApps();
}
