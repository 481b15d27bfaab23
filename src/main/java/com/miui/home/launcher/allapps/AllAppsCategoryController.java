package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The apps of one drawer page (a category, or all apps) and the rows built from them: `items` for
 * the grid (2 app, 4 predicted app, 16 divider) and `adapterItems` for the search result list
 * (2 app, 8 app store, 1024 header, 4096 nothing found, and the branch rows of AppsData).
 */
public class AllAppsCategoryController {
    /**
     * One row of the grid or of the search result list; viewType is the adapter's view type.
     */
    public static final class AppItem {
        public int viewType;
        public int position;
        public AppInfo appInfo;
        public String sectionName;
        public String text;
        public Object data;
        public int extra;
        public int height;

        AppItem(int viewType) {
            this.viewType = viewType;
        }

        /**
         * A row of suggested queries under a title.
         */
        public static AppItem asSuggestItem(List<String> words, String title) {
            AppItem item = new AppItem(128);
            item.data = words;
            item.text = title;
            return item;
        }
    }

    /**
     * A fast-scroll target: the first grid row of a section (letter).
     */
    public static final class SelectionEvent {
        public final String sectionName;
        public final AppItem target;

        SelectionEvent(String sectionName, AppItem target) {
            this.sectionName = sectionName;
            this.target = target;
        }
    }

    public final Context context;
    /** The page's apps, sorted. */
    public final List<AppInfo> apps = new ArrayList<>();
    /** The apps the grid shows: apps of the selected colour type, or all of them. */
    public final List<AppInfo> appsByAZ = new ArrayList<>();
    public final List<AppItem> items = new ArrayList<>();
    public final List<AppItem> adapterItems = new ArrayList<>();
    public final List<SelectionEvent> selectionEvents = new ArrayList<>();
    public final List<ComponentKey> predictedApps = new ArrayList<>();
    /** The predicted apps the search page's mask offers. */
    public final List<AppInfo> frequentApps = new ArrayList<>();
    public int categoryId;
    public boolean isUserTyped;
    public boolean showCategoryHeaders = true;
    public boolean showPredictedApps = true;
    public boolean filterHiddenApps = true;
    public int selectedColorType = 0;
    public ColorStateList titleColor;
    public final AllAppsHelper appSorter;
    public Comparator<? super AppInfo> appComparator;
    public SearchResultAdapter searchAdapter;
    private AllAppsGridAdapter adapter;

    public AllAppsCategoryController(Context context) {
        this.context = context;
        this.appSorter = new AllAppsHelper(context);
        this.appComparator = appSorter;
    }

    public final void setAdapter(AllAppsGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Replaces the apps; hidden apps stay out unless filterHiddenApps is off.
     */
    public void setApps(List<AppInfo> list) {
        apps.clear();
        addApps(list);
    }

    public final void addApps(List<AppInfo> list) {
        for (AppInfo appInfo : list) {
            int index = indexOf(apps, appInfo.getComponentKey());
            boolean shown = !filterHiddenApps || !HideAppsUtils.isHidden(appInfo.getComponentKey());
            if (index >= 0 && shown) {
                apps.set(index, appInfo);
            } else if (index >= 0) {
                // an app hidden since it was listed leaves the list
                apps.remove(index);
            } else if (shown) {
                apps.add(appInfo);
            }
        }
        refreshItems();
    }

    public final void removeApps(List<AppInfo> list) {
        for (AppInfo appInfo : list) {
            int index = indexOf(apps, appInfo.getComponentKey());
            if (index >= 0) {
                apps.remove(index);
            }
        }
        refreshItems();
    }

    /**
     * Apps of this category that were added or shown again: each replaces the app it updates, or
     * joins the page (a new category's page gets its apps by setApps).
     */
    public final void updateApps(List<AppInfo> list) {
        addApps(list);
    }

    /**
     * Apps of removed packages, or apps just hidden: those on this page leave it, others are not
     * added (a category keeps only its own apps).
     */
    public final void applyUpdates(List<AppInfo> updated) {
        for (AppInfo appInfo : updated) {
            int index = indexOf(apps, appInfo.getComponentKey());
            if (index >= 0) {
                apps.remove(index);
            }
        }
        refreshItems();
    }

    /**
     * Rebinds the rows that show this app.
     */
    public final void updateItem(AppInfo appInfo) {
        notifyAppChanged(appInfo);
    }

    public final void notifyAppChanged(AppInfo appInfo) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).appInfo == appInfo && adapter != null) {
                adapter.notifyItemChanged(i);
            }
        }
        for (int i = 0; i < adapterItems.size(); i++) {
            if (adapterItems.get(i).appInfo == appInfo && searchAdapter != null) {
                searchAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Shows only the apps whose icon has the colour type (0: all).
     */
    public final void applyColorFilter(int colorType) {
        selectedColorType = colorType;
        refreshItems();
    }

    /**
     * Sorts the apps and builds the grid rows: predicted apps and a divider first (when shown),
     * then the apps of the selected colour, each marked with its section letter.
     */
    public void refreshItems() {
        apps.sort(appComparator);
        appsByAZ.clear();
        for (AppInfo appInfo : apps) {
            if (selectedColorType == 0 || selectedColorType
                    == AppDataStorage.INSTANCE.getValue(appInfo.getComponentKey(), "icon_color_type", 0)) {
                appsByAZ.add(appInfo);
            }
        }
        items.clear();
        selectionEvents.clear();
        frequentApps.clear();
        for (ComponentKey key : predictedApps) {
            int index = indexOf(apps, key);
            if (index >= 0) {
                frequentApps.add(apps.get(index));
            }
        }
        if (showPredictedApps && selectedColorType == 0 && !frequentApps.isEmpty()) {
            for (AppInfo appInfo : frequentApps) {
                addItem(4, appInfo);
            }
            addItem(16, null);
        }
        String lastSection = null;
        for (AppInfo appInfo : appsByAZ) {
            AppItem item = addItem(2, appInfo);
            item.sectionName = sectionOf(appInfo);
            if (!item.sectionName.equals(lastSection)) {
                selectionEvents.add(new SelectionEvent(item.sectionName, item));
                lastSection = item.sectionName;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private AppItem addItem(int viewType, AppInfo appInfo) {
        AppItem item = new AppItem(viewType);
        item.appInfo = appInfo;
        item.position = items.size();
        items.add(item);
        return item;
    }

    /**
     * The search result rows for the matched apps, in the order found; an empty query clears
     * them. The app store row offers the query to a store.
     */
    public void setSearchResults(List<ComponentKey> keys, String query) {
        adapterItems.clear();
        if (keys != null && !TextUtils.isEmpty(query)) {
            for (ComponentKey key : keys) {
                int index = indexOf(apps, key);
                if (index >= 0) {
                    if (adapterItems.isEmpty() && showCategoryHeaders) {
                        AppItem header = new AppItem(1024);
                        header.text = context.getString(R.string.app_category_all);
                        adapterItems.add(header);
                    }
                    AppItem item = new AppItem(2);
                    item.appInfo = apps.get(index);
                    adapterItems.add(item);
                }
            }
            if (adapterItems.isEmpty()) {
                adapterItems.add(new AppItem(4096));
            }
            if (showCategoryHeaders) {
                AppItem store = new AppItem(8);
                store.text = query;
                adapterItems.add(store);
            }
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The letter a grid section is filed under: the first letter of the title (of its initials
     * for ideographic titles), "#" for anything else.
     */
    static String sectionOf(AppInfo appInfo) {
        String title = appInfo.categoryDraft != null && appInfo.categoryDraft.modified
                ? appInfo.categoryDraft.text : appInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            char first = title.toUpperCase(Locale.ROOT).charAt(0);
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    static int indexOf(List<AppInfo> list, ComponentKey key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getComponentKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
