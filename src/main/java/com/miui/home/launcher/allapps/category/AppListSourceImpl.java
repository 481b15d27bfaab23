/*
 * Loads the launcher's cached apps minus hidden components as an Observable that emits one list
 * and completes. The work runs again for each subscriber, on the subscribing thread.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AppListSourceImpl implements AppListSource {
    private Context context;

    public AppListSourceImpl(Context cxt) {
        context = cxt;
    }

    private static void fetchApps(io.reactivex.ObservableEmitter emitter) {
        // Each cached app's ComponentKey is checked against the hidden set, and hidden apps are
        // removed in one pass after the loop, so the list is not modified while it is iterated.
        List<AppInfo> appInfos = LauncherCore.instance.launcher.getCacheSnapshot();
        Set<ComponentKey> keyList = HideAppsUtils.getHiddenComponents();
        List<AppInfo> hiddenApps = new ArrayList<>();
        for (AppInfo info : appInfos) {
            ComponentKey componentKey = new ComponentKey();
            componentKey.updateFromAppInfo(info);
            if (keyList.contains(componentKey)) {
                hiddenApps.add(info);
            }
        }
        appInfos.removeAll(hiddenApps);
        emitter.onNext(appInfos);
        emitter.onComplete();
    }

    @Override
    public final io.reactivex.Observable<List<? extends ShortcutInfo2>> loadApps() {
        // The cast fixes the emitter's element type to the interface's wildcard list.
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List<? extends ShortcutInfo2>>) emitter -> fetchApps(emitter));
    }
}
