/*
 * Prunes a list of recommended ads in place so that only displayable, distinct, not-yet-installed
 * entries remain. filterValidAds first drops null entries and those lacking a package name, icon
 * URI or title. It then keeps only the first entry for each package name and hands the list to
 * removeInstalled through filterInstalledApps. removeInstalled is generic: a KeyExtractor maps
 * each item to a string, and items whose key is in the launcher's title set for types 11 and 0 are
 * removed.
 */
package com.miui.home.launcher.commercial;

import android.text.TextUtils;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.recommend.RecommendAdInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AdDataFilter {
    /**
     * Mutates the given list and keeps the survivors in their original order; null or empty input
     * returns at once.
     */
    public static void filterValidAds(List<RecommendAdInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        new StringBuilder("before filter data, data size = ").append(list.size());
        Iterator<RecommendAdInfo> it = list.iterator();
        while (it.hasNext()) {
            RecommendAdInfo next = it.next();
            if (next == null || TextUtils.isEmpty(next.packageName) || TextUtils.isEmpty(next.iconUri) || TextUtils.isEmpty(next.title)) {
                it.remove();
            }
        }
        new StringBuilder("after filter error data, valid data size = ").append(list.size());
        if (list.size() > 0) {
            // Keep only the first entry for each package name
            ArrayList arrayList = new ArrayList();
            for (RecommendAdInfo next2 : list) {
                for (RecommendAdInfo next3 : list) {
                    // Trace for entries A1, A2 and A3 that share one package: the outer A1 pass
                    // marks A2 and A3, and the A2 and A3 passes are skipped because they are
                    // already marked, so only A1 survives removeAll.
                    if (next2 != next3 && !arrayList.contains(next2) && TextUtils.equals(next2.packageName, next3.packageName)) {
                        arrayList.add(next3);
                    }
                }
            }
            list.removeAll(arrayList);
        }
        new StringBuilder("after filter duplicate data, the remaining data size = ").append(list.size());
        filterInstalledApps(list);
        new StringBuilder("after filter installed apps, the final remaining data size = ").append(list.size());
        for (int i = 0; i < list.size(); i++) {
            RecommendAdInfo recommendAdInfo = list.get(i);
            new StringBuilder("requested ad list, i=").append(i).append(", label=").append(recommendAdInfo.title);
        }
    }

    public static <T> void removeInstalled(List<T> list, KeyExtractor<T> keyExtractor) {
        Launcher launcher = MainApplication.getLauncher();
        // Does nothing when there is no launcher, the list is null or the title set is null.
        if (launcher != null && list != null) {
            HashSet<String> titlesByType = launcher.getTitlesByType(new Integer[]{11, 0});
            if (titlesByType != null) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    T t = list.get(i);
                    if (titlesByType.contains(keyExtractor.extractKey(t))) {
                        arrayList.add(t);
                    }
                }
                // Matches are collected first and removed afterwards, so the index loop above
                // never sees the list shrink; remove(Object) drops the first equal element.
                for (Object remove : arrayList) {
                    list.remove(remove);
                }
            }
        }
    }

    public abstract static class KeyExtractor<T> {
        public abstract String extractKey(T t);
    }

    private static List<RecommendAdInfo> filterInstalledApps(List<RecommendAdInfo> list) {
        if (list != null) {
            removeInstalled(list, new KeyExtractor() {
                @Override
                public final String extractKey(Object item) {
                    return ((RecommendAdInfo) item).packageName;
                }
            });
        }
        return list;
    }
}
