/*
 * Sorts app lists in place for the category picker. Under the Simplified Chinese locale it orders
 * them by a cached pinyin sort key through a collator; otherwise it uses AllAppsHelper as the
 * comparator.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;

import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.AllAppsHelper;
import com.miui.home.launcher.pinyin.PinyinConverter;
import com.miui.home.launcher.util.CollatorComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class AppListSorter {
    private final PinyinConverter pinyinConverter;
    private Context context;
    private AllAppsHelper allAppsHelper;
    /**
     * Maps an app title to its pinyin key for the sorter's lifetime, so apps with the same title
     * reuse the key computed for the first one.
     */
    private HashMap<CharSequence, String> sortKeyCache;

    public AppListSorter(Context cxt) {
        sortKeyCache = new HashMap<>();
        context = cxt;
        allAppsHelper = new AllAppsHelper(cxt);
        pinyinConverter = new PinyinConverter(context);
    }

    public final void sortApps(List<ShortcutInfo2> shortcutInfos) {
        String key;
        // Only an exact match with the Simplified Chinese locale takes this branch.
        if (context.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            // Groups apps by sort key in a TreeMap ordered by the collator, then flattens the
            // groups back into the list. Apps that share a key keep their original relative order.
            TreeMap<String, ArrayList<ShortcutInfo2>> pinyin = new TreeMap<>(new CollatorComparator());
            for (ShortcutInfo2 info : shortcutInfos) {
                CharSequence title = info.getTitle(null);
                if ((key = sortKeyCache.get(title)) == null) {
                    key = pinyinConverter.getSortKey(info);
                    sortKeyCache.put(title, key);
                }
                ArrayList<ShortcutInfo2> infos = pinyin.get(key);
                if (infos == null) {
                    infos = new ArrayList<ShortcutInfo2>();
                    pinyin.put(key, infos);
                }
                infos.add(info);
            }
            shortcutInfos.clear();
            for (Map.Entry<String, ArrayList<ShortcutInfo2>> entry : pinyin.entrySet()) {
                shortcutInfos.addAll(entry.getValue());
            }
            return;
        }
        Collections.sort(shortcutInfos, allAppsHelper);
    }
}
