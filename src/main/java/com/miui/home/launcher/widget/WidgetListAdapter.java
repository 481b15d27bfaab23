/*
 * Builds the grouped rows of a widget picker and binds them to reusable row views for a list.
 * loadWidgetGroups gathers settings shortcuts, launcher shortcuts, gadgets, clock-theme gadgets
 * and installed app-widget providers into a list of groups, one group per row, according to
 * loadMode. bindWidgetGroups then resizes rowViews to the group count, fills each row's cells by
 * item type and sets each row's header. getView only re-parents the prepared row views, so
 * bindWidgetGroups must run before the list asks for rows. IdleRowLoader can pre-inflate rows and
 * cells one per idle pass, and loadWidgetGroups cancels it first.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.miui.home.R;
import com.miui.home.launcher.AppLabels;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.PendingAppWidgetInfo;
import com.miui.home.launcher.ResolveShortcutInfo;
import com.miui.home.launcher.ToggleDrawable;
import com.miui.home.launcher.ToggleShortcutInfo;
import com.miui.home.launcher.compat.LauncherAppInfo;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.WidgetProviders;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.DualClockHelper;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.util.ClockThemeReader;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.platform.ToggleShortcuts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WidgetListAdapter extends BaseAdapter {
    /**
     * Filled only when quick function is enabled; loaded shortcuts matching these components go to
     * the toggle row instead of any other row.
     */
    private static final Set<ComponentName> contactShortcutComponents;
    private static final Set<ComponentName> globalLaunchComponents;
    /**
     * Activity class names of settings shortcuts that become ResolveShortcutInfo cells; stays
     * empty unless running as the system launcher.
     */
    private static final ArrayList<String> settingsActivityClasses;
    /**
     * Maps a package to a number written into a widget's containerId or a shortcut's type, which
     * sameKind compares with gadget ids. For example, a com.miui.notes widget gets 7 and so joins
     * the group headed by gadget 7.
     */
    private static final HashMap<String, Integer> packageSpanOverrides;
    /**
     * Provider class names dropped in loadWidgetGroups, whatever their package.
     */
    public static final Set<String> excludedProviderClasses;
    /**
     * Packages whose widget providers are all dropped in loadWidgetGroups.
     */
    public static final Set<String> excludedWidgetPackages;
    private AppWidgetManager appWidgetManager;
    /**
     * Icon source for app cells and for row header icons; set from the launcher core's widget
     * model.
     */
    private IconLoader cellProvider;
    private ViewGroup container;
    private Context context;
    private LayoutInflater inflater;
    private Launcher launcher;
    private View.OnLongClickListener longClickListener;
    /**
     * Selects what loadWidgetGroups collects: 0 collects everything, 1 only the settings and quick
     * rows, 2 only gadgets, widgets and app shortcuts; any other value yields no groups.
     */
    int loadMode;
    private PackageManager packageManager;
    /**
     * One inflated row view per bound group, in group order; getCount and getView read it
     * directly.
     */
    public ArrayList<ViewGroup> rowViews;
    /**
     * Shares rowViews with this adapter; cancelPendingLoad clears its pending rows and unregisters
     * it.
     */
    private IdleRowLoader pendingRowLoader;

    static {
        contactShortcutComponents = new HashSet<>();
        globalLaunchComponents = new HashSet<>();
        settingsActivityClasses = new ArrayList<>();
        packageSpanOverrides = new HashMap<>();
        if (LauncherUtils2.isQuickFunctionEnabled()) {
            contactShortcutComponents.add(new ComponentName("com.android.contacts",
                    "com.android.contacts.ContactShortcut"));
        }
        globalLaunchComponents.add(new ComponentName("com.mi.android.globallaunches",
                "com.miui.home.gamebooster.ui.GameCardShortcutActivity"));
        globalLaunchComponents.add(new ComponentName("com.mi.android.globallaunches",
                "com.mi.android.newsflow.activity.NewsCardShortcutActivity"));
        globalLaunchComponents.add(new ComponentName("com.mi.android.globallaunches",
                "com.miui.home.settings.HomeSettingsActivity"));
        globalLaunchComponents.add(new ComponentName("com.mi.android.globallaunches",
                "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity"));
        if (LauncherUtils2.isSystemLauncher()) {
            settingsActivityClasses.add("com.android.settings.Settings$BluetoothSettingsActivity");
            settingsActivityClasses.add("com.android.settings.Settings$TetherSettingsActivity");
            settingsActivityClasses.add("com.android.settings.Settings$ZonePickerActivity");
        }
        excludedProviderClasses = new HashSet<>();
        excludedProviderClasses.add("com.android.alarmclock.AnalogAppWidgetProvider");
        excludedProviderClasses.add("com.steam.artista.widget.SImageWidgetProvider");
        excludedWidgetPackages = new HashSet<>();
        excludedWidgetPackages.add("com.huawei.android.totemweather");
        excludedWidgetPackages.add("com.huawei.android.totemweatherwidget");
        excludedWidgetPackages.add("com.vivo.doubletimezoneclock");
        packageSpanOverrides.put("com.android.calendar", 6);
        packageSpanOverrides.put("com.miui.notes", 7);
        packageSpanOverrides.put("com.miui.player", 1);
        packageSpanOverrides.put("com.android.calculator2", 8);
        packageSpanOverrides.put("com.miui.weather2", 4);
    }

    /**
     * Sets up previewView's image matrix so the drawable fits the cell preview area. A null
     * drawable returns before the matrix or the view is touched.
     */
    private void fitPreview(int spanX, int spanY, Matrix workingMatrix,
            ImageView previewView, Drawable previewDrawable) {
        if (previewDrawable == null) {
            return;
        }

        workingMatrix.reset();
        int previewSize = this.context.getResources().getDimensionPixelSize(
                R.dimen.widget_cell_preview_width_height);
        // 1x1 items and square drawables are drawn at the single-span size, centred in the preview
        // square. Example: preview size 200, base size 100, 50x50 drawable gives scale 2 and
        // offset 50, applied as a 25 pre-translation that the scale turns into 50 pixels.
        if ((spanX == 1 && spanY == 1)
                || previewDrawable.getIntrinsicHeight() == previewDrawable.getIntrinsicWidth()) {
            int baseSize = this.context.getResources().getDimensionPixelSize(
                    R.dimen.widget_cell_span_1);
            float scaleX = (float) baseSize / (float) previewDrawable.getIntrinsicWidth();
            float scaleY = (float) baseSize / (float) previewDrawable.getIntrinsicHeight();
            workingMatrix.preScale(scaleX, scaleY);
            // The subtraction and halving are integer arithmetic, so an odd difference loses its
            // half pixel before the float conversion.
            float offset = (previewSize - baseSize) / 2;
            workingMatrix.preTranslate(offset / scaleX, offset / scaleY);
        } else {
            // Any other drawable is scaled uniformly so its width fills the preview size; its
            // height follows the same ratio and may be cut off or leave space.
            float scale = (float) previewSize / (float) previewDrawable.getIntrinsicWidth();
            workingMatrix.preScale(scale, scale);
        }

        previewView.setImageMatrix(workingMatrix);
        previewView.setImageDrawable(previewDrawable);
    }

    /**
     * Appends info to the first group, from index 1 on, whose first item sameKind matches;
     * otherwise starts a new group at the end. Only a group's first item is compared, so a group
     * keeps the kind of the item that opened it.
     */
    private static void addItemToGroups(ItemInfo info, ArrayList<ArrayList<ItemInfo>> groups) {
        boolean appended = false;
        // The first group is never merged into.
        for (int i = 1; i < groups.size(); i++) {
            ArrayList<ItemInfo> group = groups.get(i);
            if (!group.isEmpty() && sameKind(info, group.get(0))) {
                group.add(info);
                appended = true;
                break;
            }
        }

        if (!appended) {
            ArrayList<ItemInfo> newGroup = new ArrayList<>();
            newGroup.add(info);
            groups.add(newGroup);
        }
    }

    /**
     * Makes the row's cell list match items.size(): inflates missing cells, shows the first
     * items.size() cells and hides the rest with GONE, so later cells are kept for reuse. Example:
     * 5 items and 3 children inflates 2 and shows all 5; 2 items and 5 children shows 2 and hides
     * 3.
     */
    private void updateCellViews(ArrayList<ItemInfo> items, ViewGroup row) {
        int diff = items.size() - row.getChildCount();
        if (diff >= 0) {
            for (int i = 0; i < diff; i++) {
                this.inflater.inflate(R.layout.widget_cell, row, true);
            }
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setVisibility(View.VISIBLE);
            }
        } else if (diff < 0) {
            int hidden = Math.abs(diff);
            int visibleCount = row.getChildCount() - hidden;
            for (int i = 0; i < visibleCount; i++) {
                row.getChildAt(i).setVisibility(View.VISIBLE);
            }
            for (int i = visibleCount; i < row.getChildCount(); i++) {
                row.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public WidgetListAdapter(Context context, View.OnLongClickListener longClickListener,
            Launcher launcher, ViewGroup container) {
        this.rowViews = new ArrayList<>();
        // The loader is an inner class because it inflates into this adapter's rowViews and
        // container.
        this.pendingRowLoader = this.new IdleRowLoader();
        this.inflater = LayoutInflater.from(context);
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        this.packageManager = context.getPackageManager();
        this.longClickListener = longClickListener;
        this.launcher = launcher;
        this.context = context;
        this.container = container;
        // The widget model is stored as an IconLoader and used for app icons when binding cells
        // and headers.
        this.cellProvider = LauncherCore.getInstance(context).widgetModel;
    }

    /**
     * Wraps each provider as a PendingAppWidgetInfo, applies any package override to containerId
     * and a default span, then groups it with earlier items by sameKind.
     */
    private static void addWidgetProviders(List<AppWidgetProviderInfo> providers,
            ArrayList<ArrayList<ItemInfo>> groups) {
        for (int i = 0; i < providers.size(); i++) {
            AppWidgetProviderInfo providerInfo = providers.get(i);
            PendingAppWidgetInfo widgetInfo = new PendingAppWidgetInfo(providerInfo);
            String packageName = widgetInfo.providerInfo.provider.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            if (packageSpanOverrides.containsKey(packageName)) {
                widgetInfo.containerId = packageSpanOverrides.get(packageName);
            }

            // Runs after the override so the span logic sees the containerId already set.
            DeviceConfig.applyDefaultSpan(widgetInfo);
            addItemToGroups(widgetInfo, groups);
        }
    }

    /**
     * Adds up to two rows. When quick function is enabled, a row of toggles, whitelisted settings
     * activities and contact shortcuts is added if non-empty. A second row of quick launcher
     * shortcuts plus gadgets 12 and 21 is then added in every case.
     */
    private void addSettingsShortcuts(List<ResolveInfo> settingsResolves,
            List<LauncherAppInfo> contactShortcuts, List<LauncherAppInfo> quickShortcuts,
            ArrayList<ArrayList<ItemInfo>> groups) {
        ArrayList<ItemInfo> row;

        if (LauncherUtils2.isQuickFunctionEnabled()) {
            row = new ArrayList<>();
            row.addAll(ToggleShortcuts.getToggleShortcuts(this.context));
            for (int i = 0; i < settingsResolves.size(); i++) {
                ResolveInfo info = settingsResolves.get(i);
                if (settingsActivityClasses.contains(info.activityInfo.name)) {
                    ResolveShortcutInfo shortcut = new ResolveShortcutInfo(info);
                    // Each settings activity is launched through an inner intent held in the
                    // standard shortcut INTENT and NAME extras of an outer intent, the same form
                    // as a legacy install-shortcut result.
                    Intent shortcutIntent = new Intent("com.miui.action.SETTINGS_SHURTCUT",
                            (Uri) null);
                    shortcutIntent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    Intent intent = new Intent();
                    intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
                    intent.putExtra("android.intent.extra.shortcut.NAME",
                            info.activityInfo.loadLabel(this.packageManager));
                    shortcut.intent = intent;
                    // Type 5 matches the settings-shortcut header branch in bindWidgetGroups.
                    shortcut.shortcutType = 5;
                    row.add(shortcut);
                }
            }

            if (!CollectionUtils2.isEmpty(contactShortcuts)) {
                row.addAll(contactShortcuts);
            }
            if (!row.isEmpty()) {
                groups.add(row);
            }
        }

        row = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(quickShortcuts)) {
            row.addAll(quickShortcuts);
        }

        // Same component that loadWidgetGroups places first in the quick slots when game flow is
        // enabled.
        ComponentName gameCloudShortcut = new ComponentName(this.context.getPackageName(),
                "com.miui.home.gamebooster.ui.GameCardShortcutActivity");
        boolean hasGameCloudShortcut = false;
        for (LauncherAppInfo info : quickShortcuts) {
            if (info.componentName.equals(gameCloudShortcut)) {
                hasGameCloudShortcut = true;
            }
        }

        GadgetInfo clockGadget = GadgetManager.getGadgetInfo(12);
        // The game card, when present, is at index 0, so the clock gadget goes right after it.
        // Example: [game card, home settings, wallpaper] becomes [game card, clock, home settings,
        // wallpaper, gadget 21]; without the game card it is [clock, home settings, wallpaper,
        // gadget 21].
        if (hasGameCloudShortcut) {
            row.add(1, clockGadget);
        } else {
            row.add(0, clockGadget);
        }
        row.add(GadgetManager.getGadgetInfo(21));

        if (!row.isEmpty()) {
            groups.add(row);
        }
    }

    /**
     * Decides whether two items share a row. Gadgets match by id, against each other or against a
     * widget's containerId or a shortcut's type. Widgets and launcher shortcuts match by package
     * name. Any other item type, such as settings or toggle shortcuts, never matches.
     */
    private static boolean sameKind(ItemInfo first, ItemInfo second) {
        if (first instanceof GadgetInfo) {
            if (second instanceof GadgetInfo) {
                return ((GadgetInfo) first).gadgetId == ((GadgetInfo) second).gadgetId;
            } else if (second instanceof PendingAppWidgetInfo) {
                return ((GadgetInfo) first).gadgetId
                        == ((PendingAppWidgetInfo) second).containerId;
            } else if (second instanceof LauncherAppInfo) {
                return ((GadgetInfo) first).gadgetId
                        == ((LauncherAppInfo) second).type;
            }
        } else if (first instanceof PendingAppWidgetInfo) {
            if (second instanceof GadgetInfo) {
                return ((PendingAppWidgetInfo) first).containerId
                        == ((GadgetInfo) second).gadgetId;
            } else if (second instanceof PendingAppWidgetInfo) {
                String pkg1 = ((PendingAppWidgetInfo) first).providerInfo.provider.getPackageName();
                String pkg2 = ((PendingAppWidgetInfo) second).providerInfo.provider.getPackageName();
                // Called as pkg2.equals, so the group head's package must be non-null here, unlike
                // the TextUtils.equals branches.
                return pkg2.equals(pkg1);
            } else if (second instanceof LauncherAppInfo) {
                String pkg1 = ((PendingAppWidgetInfo) first).providerInfo.provider.getPackageName();
                String pkg2 = ((LauncherAppInfo) second).componentName.getPackageName();
                return TextUtils.equals(pkg1, pkg2);
            }
        } else if (first instanceof LauncherAppInfo) {
            if (second instanceof LauncherAppInfo) {
                String pkg1 = ((LauncherAppInfo) first).componentName.getPackageName();
                String pkg2 = ((LauncherAppInfo) second).componentName.getPackageName();
                return TextUtils.equals(pkg1, pkg2);
            } else if (second instanceof PendingAppWidgetInfo) {
                String pkg1 = ((LauncherAppInfo) first).componentName.getPackageName();
                String pkg2 = ((PendingAppWidgetInfo) second)
                        .providerInfo.provider.getPackageName();
                return TextUtils.equals(pkg1, pkg2);
            } else if (second instanceof GadgetInfo) {
                return ((LauncherAppInfo) first).type
                        == ((GadgetInfo) second).gadgetId;
            }
        }
        return false;
    }

    /**
     * Drops any rows the idle loader still holds and unregisters it from the calling thread's
     * message queue, so a new load does not add stale rows or cells afterwards.
     */
    private void cancelPendingLoad() {
        if (this.pendingRowLoader.pendingRows != null) {
            this.pendingRowLoader.pendingRows.clear();
            this.pendingRowLoader.pendingRows = null;
        }
        Looper.myQueue().removeIdleHandler(this.pendingRowLoader);
    }

    /**
     * Gadgets 6 and 8 are offered only while dual clock is enabled.
     */
    private static void addOptionalGadgets(ArrayList<ArrayList<ItemInfo>> groups) {
        if (DualClockHelper.isDualClockEnabled()) {
            addItemToGroups(GadgetManager.getGadgetInfo(6), groups);
            addItemToGroups(GadgetManager.getGadgetInfo(8), groups);
        }
    }

    /**
     * Applies the package override to each shortcut's type, so it can join a gadget's row, then
     * groups it by sameKind.
     */
    private static void addPackageShortcuts(List<LauncherAppInfo> shortcuts,
            ArrayList<ArrayList<ItemInfo>> groups) {
        for (int i = 0; i < shortcuts.size(); i++) {
            LauncherAppInfo item = shortcuts.get(i);
            String packageName = item.componentName.getPackageName();
            if (packageSpanOverrides.containsKey(packageName)) {
                item.type = packageSpanOverrides.get(packageName);
            }
            addItemToGroups(item, groups);
        }
    }

    /**
     * Makes rowViews exactly as long as groups: inflates missing rows, or shows the first ones and
     * removes trailing extras from the list. Rows are inflated with attachToRoot false so getView
     * can attach them later.
     */
    private void updateRowViews(ArrayList<ArrayList<ItemInfo>> groups) {
        int diff = groups.size() - this.rowViews.size();
        if (diff >= 0) {
            for (int i = 0; i < diff; i++) {
                this.rowViews.add((ViewGroup) this.inflater.inflate(
                        R.layout.widgets_list_row_view, this.container, false));
            }
            for (int i = 0; i < this.rowViews.size(); i++) {
                this.rowViews.get(i).setVisibility(View.VISIBLE);
            }
        } else if (diff < 0) {
            int hidden = Math.abs(diff);
            int visibleCount = this.rowViews.size() - hidden;
            for (int i = 0; i < visibleCount; i++) {
                this.rowViews.get(i).setVisibility(View.VISIBLE);
            }
            int size = this.rowViews.size();
            // Removes from the end so earlier indexes stay valid while the list shrinks.
            for (int i = size - 1; i >= size - hidden; i--) {
                this.rowViews.remove(i);
            }
        }
    }

    /**
     * Adds every registered gadget except 12 and 21, so neither appears twice.
     */
    private static void addGadgets(ArrayList<ArrayList<ItemInfo>> groups) {
        int count = GadgetManager.getGadgetCount();
        for (int i = 0; i < count; i++) {
            GadgetInfo gadget = GadgetManager.getGadgetAt(i);
            // Gadgets 12 and 21 are already placed in the shortcut row.
            if (gadget.gadgetId != 12 && gadget.gadgetId != 21) {
                addItemToGroups(gadget, groups);
            }
        }
    }

    /**
     * Adds one gadget per installed clock theme; sameKind decides whether they share a row.
     */
    private static void addFeatureGadgets(ArrayList<ArrayList<ItemInfo>> groups) {
        for (ClockThemeReader.ClockThemeMeta meta : ClockThemeReader.listClockThemes()) {
            addItemToGroups(GadgetManager.createClockThemeGadget(meta), groups);
        }
    }

    /**
     * Collects the groups for the current loadMode without touching any view. The caller passes
     * the result to bindWidgetGroups.
     */
    public final ArrayList<ArrayList<ItemInfo>> loadWidgetGroups() {
        cancelPendingLoad();
        ArrayList<ArrayList<ItemInfo>> groups = new ArrayList<>();
        // Resolves every activity in the settings shortcut category; only those named in
        // settingsActivityClasses are used later.
        Intent settingsIntent = new Intent("android.intent.action.MAIN", (Uri) null);
        settingsIntent.addCategory("com.android.settings.SHORTCUT");
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> settingsResolves =
                this.context.getPackageManager().queryIntentActivities(settingsIntent, 0);
        List<AppWidgetProviderInfo> providers =
                WidgetProviders.getInstalledProvidersForAllProfiles(this.context, this.appWidgetManager);
        // Loads gadgets before anything reads GadgetManager, including the shortcut row and
        // addGadgets.
        GadgetManager.loadGadgets();

        Iterator<AppWidgetProviderInfo> iterator = providers.iterator();
        while (iterator.hasNext()) {
            AppWidgetProviderInfo providerInfo = iterator.next();
            // Drops providers that report neither a positive minimum width nor height, and any
            // excluded package or class.
            if ((providerInfo.minWidth <= 0 && providerInfo.minHeight <= 0)
                    || excludedWidgetPackages.contains(providerInfo.provider.getPackageName())
                    || excludedProviderClasses.contains(providerInfo.provider.getClassName())) {
                iterator.remove();
            }
        }

        List<LauncherAppInfo> allShortcuts =
                LauncherAppsCompat.getInstance(this.context).loadShortcuts();
        List<LauncherAppInfo> contactShortcuts = new ArrayList<>();
        List<LauncherAppInfo> quickShortcuts = new ArrayList<>();
        List<LauncherAppInfo> appShortcuts = new ArrayList<>();
        // Keeps the order of the quick shortcut row; values are filled from the loaded shortcuts.
        Map<ComponentName, LauncherAppInfo> quickSlots = new LinkedHashMap<>();
        // The game card is offered only when the remote game flow config is on.
        ComponentName gameCard = new ComponentName(this.context.getPackageName(),
                "com.miui.home.gamebooster.ui.GameCardShortcutActivity");
        if (DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled()) {
            quickSlots.put(gameCard, null);
        }
        String region = LocaleUtils.getRegion(this.context);
        ComponentName newsCard = new ComponentName(this.context.getPackageName(),
                "com.mi.android.newsflow.activity.NewsCardShortcutActivity");
        // The news card is offered only in region IN with the newsflow card enabled.
        if (TextUtils.equals(region, "IN") && CardStatusUtils.isCardEnabled("key_newsflow")) {
            quickSlots.put(newsCard, null);
        }
        ComponentName homeSettings = new ComponentName(this.context.getPackageName(),
                "com.miui.home.settings.HomeSettingsActivity");
        quickSlots.put(homeSettings, null);
        quickSlots.put(new ComponentName(this.context.getPackageName(),
                "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity"), null);

        // Each loaded shortcut lands in one place: contact list, a quick slot, or the app shortcut
        // list. News and game cards that are not offered as slots are dropped, not listed as app
        // shortcuts.
        for (LauncherAppInfo info : allShortcuts) {
            if (contactShortcutComponents.contains(info.componentName)) {
                contactShortcuts.add(info);
                continue;
            }
            if (quickSlots.containsKey(info.componentName)) {
                quickSlots.put(info.componentName, info);
                // As system launcher, the home settings shortcut is shown with the home screen
                // title.
                if (info.componentName.equals(homeSettings) && LauncherUtils2.isSystemLauncher()) {
                    info.setTitle(this.context.getString(R.string.home_screen));
                }
                continue;
            }
            if (!newsCard.equals(info.componentName) && !gameCard.equals(info.componentName)) {
                appShortcuts.add(info);
            }
        }
        // A slot with no matching loaded shortcut still holds null, and is left out of
        // quickShortcuts.
        for (LauncherAppInfo slotInfo : quickSlots.values()) {
            if (slotInfo != null) {
                quickShortcuts.add(slotInfo);
            }
        }

        // Settings rows are added first, so when present they take group index 0 and become the
        // row that addItemToGroups never merges into.
        if (this.loadMode == 1 || this.loadMode == 0) {
            addSettingsShortcuts(settingsResolves, contactShortcuts, quickShortcuts, groups);
        }
        if (this.loadMode == 2 || this.loadMode == 0) {
            addGadgets(groups);
            addOptionalGadgets(groups);
            addFeatureGadgets(groups);
            addWidgetProviders(providers, groups);
            addPackageShortcuts(appShortcuts, groups);
        }
        return groups;
    }

    /**
     * Fills rowViews from groups so that row view i shows group i. Cells are reused across binds,
     * so every field that varies by item is written again here, including the cleared badge.
     */
    public final void bindWidgetGroups(ArrayList<ArrayList<ItemInfo>> groups) {
        updateRowViews(groups);
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ItemInfo> items = groups.get(i);
            ViewGroup rowView = this.rowViews.get(i);
            ViewGroup cellList = (ViewGroup) rowView.findViewById(R.id.widgets_cell_list);
            ((HorizontalScrollView) rowView.findViewById(R.id.widgets_scroll_container))
                    .scrollTo(0, 0);
            updateCellViews(items, cellList);

            for (int cellIndex = 0; cellIndex < items.size(); cellIndex++) {
                ItemInfo item = items.get(cellIndex);
                WidgetCell cell = (WidgetCell) cellList.getChildAt(cellIndex);
                if (this.container instanceof WidgetThumbnailView) {
                    cell.setOnClickListener((WidgetThumbnailView) this.container);
                }
                TextView titleView = cell.titleView;
                ImageView previewView = cell.previewView;
                TextView sizeView = cell.spanView;
                cell.setTag(item);
                Matrix matrix = new Matrix();
                // Shows the span as, for example, "4 x 2".
                sizeView.setText(item.spanX + " x " + item.spanY);
                // Cleared first because only app and widget cells set a badge below.
                cell.badgeView.setImageDrawable(null);

                if (item instanceof LauncherAppInfo) {
                    LauncherAppInfo appInfo = (LauncherAppInfo) item;
                    titleView.setText(appInfo.getTitle());
                    fitPreview(item.spanX, item.spanY, matrix, previewView,
                            appInfo.getIcon(this.cellProvider));
                    cell.setIsPreview(true);
                    cell.badgeView.setImageDrawable(
                            LauncherUtils2.getUserBadge(item.getUser(), this.context));
                } else if (item instanceof GadgetInfo) {
                    GadgetInfo gadget = (GadgetInfo) item;
                    Drawable preview = gadget.getPreview(this.context);
                    if (preview != null) {
                        fitPreview(item.spanX, item.spanY, matrix, previewView, preview);
                        cell.setIsPreview(true);
                    } else {
                        fitPreview(item.spanX, item.spanY, matrix, previewView,
                                gadget.getIcon(this.context));
                        cell.setIsPreview(false);
                    }
                    titleView.setText(gadget.getTitle(this.context));
                } else if (item instanceof ResolveShortcutInfo) {
                    ResolveShortcutInfo shortcut = (ResolveShortcutInfo) item;
                    ResolveInfo resolveInfo = shortcut.resolveInfo;
                    ComponentName component = new ComponentName(
                            resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    // Uses the activity's own icon resource; a zero resource or an unknown package
                    // falls back to an empty ColorDrawable before it is combined with the toggle
                    // icon.
                    Drawable icon = null;
                    try {
                        PackageManager pm = this.context.getPackageManager();
                        int iconRes = pm.getActivityInfo(component, 0).icon;
                        if (iconRes != 0) {
                            icon = pm.getDrawable(component.getPackageName(), iconRes,
                                    pm.getApplicationInfo(component.getPackageName(), 0));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        icon = null;
                    }
                    CharSequence label = resolveInfo.activityInfo.loadLabel(this.packageManager);
                    shortcut.setTitle(label, this.context);
                    if (icon == null) {
                        icon = new ColorDrawable();
                    }
                    ToggleDrawable toggleDrawable = new ToggleDrawable(
                            ToggleShortcuts.getToggleIcon(this.context), icon);
                    fitPreview(item.spanX, item.spanY, matrix, previewView, toggleDrawable);
                    cell.setIsPreview(true);
                    titleView.setText(label);
                } else if (item instanceof ToggleShortcutInfo) {
                    ToggleShortcutInfo toggle = (ToggleShortcutInfo) item;
                    Drawable icon = toggle.getIcon(this.context, this.launcher.iconCache, null);
                    // mutate gives this drawable its own state, so later changes to it do not
                    // reach other drawables sharing the same resources.
                    icon.mutate();
                    fitPreview(item.spanX, item.spanY, matrix, previewView, icon);
                    cell.setIsPreview(true);
                    titleView.setText(toggle.getTitle(this.context));
                } else if (item instanceof PendingAppWidgetInfo) {
                    PendingAppWidgetInfo widgetInfo = (PendingAppWidgetInfo) item;
                    // A widget with a preview image shows it as a preview. Otherwise the
                    // receiver's icon is used only when the app icon equals the provider icon;
                    // else the provider's icon resource is loaded.
                    if (widgetInfo.providerInfo.previewImage != 0) {
                        String packageName = widgetInfo.providerInfo.provider.getPackageName();
                        Drawable preview = this.context.getPackageManager().getDrawable(
                                packageName, widgetInfo.providerInfo.previewImage, null);
                        fitPreview(item.spanX, item.spanY, matrix, previewView, preview);
                        cell.setIsPreview(true);
                    } else {
                        Drawable icon;
                        try {
                            ActivityInfo receiverInfo = this.packageManager.getReceiverInfo(
                                    widgetInfo.providerInfo.provider, 0);
                            if (receiverInfo.applicationInfo.icon == widgetInfo.providerInfo.icon) {
                                icon = receiverInfo.loadIcon(this.packageManager);
                            } else {
                                icon = null;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            icon = null;
                        }
                        if (icon == null) {
                            icon = this.packageManager.getDrawable(
                                    widgetInfo.providerInfo.provider.getPackageName(),
                                    widgetInfo.providerInfo.icon, null);
                        }
                        fitPreview(item.spanX, item.spanY, matrix, previewView, icon);
                        cell.setIsPreview(false);
                    }
                    titleView.setText(widgetInfo.providerInfo.label);
                    cell.badgeView.setImageDrawable(LauncherUtils2.getUserBadge(
                            widgetInfo.providerInfo.getProfile(), this.context));
                }

                cell.setTag(item);
                // Every cell except the first gets a start margin, spacing cells along the row.
                if (cellIndex != 0) {
                    ((LinearLayout.LayoutParams) cell.getLayoutParams()).setMarginStart(
                            this.context.getResources().getDimensionPixelSize(
                                    R.dimen.widget_cell_margin_start));
                }
                cell.setOnLongClickListener(this.longClickListener);
            }

            TextView lineTitle = (TextView) rowView.findViewById(R.id.widget_line_title);
            ImageView lineIcon = (ImageView) rowView.findViewById(R.id.widget_line_title_small_icon);
            // The first row gets a fixed header and top padding: zero for non-system launchers or
            // compact layouts, otherwise the first-line padding.
            if (i == 0) {
                if (LauncherUtils2.isQuickFunctionEnabled()) {
                    lineTitle.setText(R.string.widget_quick_function);
                    lineIcon.setImageResource(R.drawable.widget_toggle_small_icon);
                } else {
                    lineTitle.setText(R.string.application_name);
                    lineIcon.setImageResource(R.drawable.icon_launcher);
                }
                if (LauncherUtils2.isSystemLauncher()) {
                    if (DeviceConfig.isCompactLayout()) {
                        rowView.setPadding(rowView.getPaddingLeft(), 0,
                                rowView.getPaddingRight(), rowView.getPaddingBottom());
                    } else {
                        rowView.setPadding(rowView.getPaddingLeft(),
                                this.context.getResources().getDimensionPixelSize(
                                        R.dimen.widget_first_line_padding_top),
                                rowView.getPaddingRight(), rowView.getPaddingBottom());
                    }
                } else {
                    rowView.setPadding(rowView.getPaddingLeft(), 0,
                            rowView.getPaddingRight(), rowView.getPaddingBottom());
                }
            } else if (!items.isEmpty()) {
                ItemInfo first = items.get(0);
                CharSequence title = "";
                if (first instanceof PendingAppWidgetInfo) {
                    AppWidgetProviderInfo providerInfo = ((PendingAppWidgetInfo) first).providerInfo;
                    title = AppLabels.getAppLabel(this.context,
                            providerInfo.provider.getPackageName(), providerInfo.getProfile());
                    lineIcon.setImageDrawable(this.cellProvider.loadAppIcon(
                            providerInfo.provider, providerInfo.getProfile()));
                } else if (first instanceof ToggleShortcutInfo) {
                    ToggleShortcutInfo toggle = (ToggleShortcutInfo) first;
                    if (toggle.shortcutType == 4) {
                        title = this.context.getResources().getString(R.string.toggle_title);
                    } else if (toggle.shortcutType == 5) {
                        title = this.context.getResources().getString(R.string.settings_shortcut);
                    }
                } else if (first instanceof GadgetInfo) {
                    GadgetInfo gadget = (GadgetInfo) first;
                    String categoryTitle = gadget.getCategoryTitle(this.context);
                    // On row 1 a gadget whose category title equals the clear-button label gets
                    // the app name and launcher icon instead.
                    if (this.context.getResources().getString(R.string.gadget_clear_button_label)
                            .equals(categoryTitle) && 1 == i) {
                        title = this.context.getResources().getString(R.string.application_name);
                        lineIcon.setImageResource(R.drawable.icon_launcher);
                    } else {
                        title = gadget.getCategoryTitle(this.context);
                        lineIcon.setImageDrawable(gadget.getIcon(this.context));
                    }
                } else if (first instanceof LauncherAppInfo) {
                    LauncherAppInfo appInfo = (LauncherAppInfo) first;
                    title = AppLabels.getAppLabel(this.context,
                            appInfo.componentName.getPackageName(), appInfo.user);
                    lineIcon.setImageDrawable(this.cellProvider.loadAppIcon(
                            appInfo.componentName, appInfo.user));
                }
                lineTitle.setText(title);
                rowView.setPadding(rowView.getPaddingLeft(),
                        this.context.getResources().getDimensionPixelSize(
                                R.dimen.widget_line_padding_top),
                        rowView.getPaddingRight(), rowView.getPaddingBottom());
            }
        }
    }

    @Override
    public final int getCount() {
        return this.rowViews.size();
    }

    @Override
    public final Object getItem(int position) {
        // Rows are served as views only, so there is no data item to return.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.widgets_list_row_holder_view, parent, false);
        }
        ViewGroup holder = (ViewGroup) convertView;
        holder.removeAllViews();
        // A row view can still be attached to a previously used holder.
        if (this.rowViews.get(position).getParent() != null) {
            ((ViewGroup) this.rowViews.get(position).getParent()).removeAllViews();
        }
        holder.addView(this.rowViews.get(position));
        return convertView;
    }

    /**
     * Inflates rows and cells one per idle pass so the main thread is not blocked. Each queueIdle
     * does one step and returns true to stay registered; returning false removes it. Phase one
     * adds a row to rowViews for each pending group; phase two fills row i's cell list with one
     * cell per item.
     */
    final class IdleRowLoader implements MessageQueue.IdleHandler {
        public ArrayList<ArrayList<ItemInfo>> pendingRows;
        private int rowIndex = 0;
        private int cellIndex = 0;
        private boolean rowsInflated = false;

        @Override
        public final boolean queueIdle() {
            if (this.pendingRows == null || this.pendingRows.isEmpty()) {
                return false;
            }

            // Example: two pending rows with 3 and 1 items take 3 calls in phase one (two rows and
            // the switch) and 7 in phase two (3 cells, advance, 1 cell, advance, finish), 10 in
            // all.
            if (!this.rowsInflated) {
                if (this.rowIndex < this.pendingRows.size()) {
                    ViewGroup rowView = (ViewGroup) WidgetListAdapter.this.inflater
                            .inflate(R.layout.widgets_list_row_view,
                                    WidgetListAdapter.this.container, false);
                    WidgetListAdapter.this.rowViews.add(rowView);
                    this.rowIndex++;
                    return true;
                }
                // rowIndex is reset because phase two pairs pending row i with rowViews entry i
                // from index 0.
                this.rowsInflated = true;
                this.rowIndex = 0;
                return true;
            } else if (this.rowIndex < this.pendingRows.size()) {
                ViewGroup rowView = WidgetListAdapter.this.rowViews.get(this.rowIndex);
                ArrayList<ItemInfo> row = this.pendingRows.get(this.rowIndex);
                ViewGroup cellList = (ViewGroup) rowView.findViewById(R.id.widgets_cell_list);
                if (this.cellIndex < row.size()) {
                    WidgetListAdapter.this.inflater.inflate(R.layout.widget_cell, cellList, true);
                    this.cellIndex++;
                    return true;
                }
                this.cellIndex = 0;
                this.rowIndex++;
                return true;
            } else {
                // All rows are filled; clearing and returning false ends the work and unregisters
                // the handler.
                this.pendingRows.clear();
                return false;
            }
        }

        private IdleRowLoader() {
            this.pendingRows = null;
        }
    }
}
