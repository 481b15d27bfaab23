/*
 * Resolves, persists and launches assistant shortcut items. Shortcut lists come from a bundled raw
 * config or a pushed JSON string, pass through parseJson and persistShortcuts into ShortcutPrefs,
 * and are read back by getShortcuts and loadShortcutModel, which fall back to
 * ShortcutDataParseHelper when nothing is stored. Icons and labels come first from a registered
 * ShortcutsProvider for pinned shortcuts, then from named resources, then from the PackageManager.
 * launchShortcut tries a per-id intent builder called by reflection, then a calendar edit intent
 * built off the main thread, then an explicit component, an action, and finally the package's
 * launch intent, reporting clicks through ClickReporter. Cache writes are serialized on the class
 * monitor.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallaunches.commonlib.util.DeviceInfoUtils;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutDataParseHelper;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import miui.content.res.IconCustomizer;

public class ShortcutUtil {

    private static final String ACTION_SCANNER = "miui.intent.action.scanner";
    private static final String ACTION_SCANNER_OLD = "android.intent.action.scanner";

    /**
     * API levels above N_MR1 get the miui action and older ones get the android action.
     * getMethodScannerIntent sets this on every scanner intent.
     */
    public static final String scannerAction = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? ACTION_SCANNER : ACTION_SCANNER_OLD;

    /**
     * Maps an item id, written as its decimal string, to the name of a static builder in this
     * class that takes one ShortcutItem. launchShortcut looks an id up here before any other
     * route. If a builder is renamed, buildIntentByMethod returns null and the item no longer
     * launches.
     */
    private static final HashMap<String, String> methodNamesById;

    static {

        methodNamesById = new HashMap<>();
        // Five ids share the scanner builder, which tells them apart by the last digit of the id.
        methodNamesById.put("10", "getMethodScannerIntent");
        methodNamesById.put("12", "getMethodScannerIntent");
        methodNamesById.put("13", "getMethodScannerIntent");
        methodNamesById.put("14", "getMethodScannerIntent");
        methodNamesById.put("15", "getMethodScannerIntent");
        methodNamesById.put("20", "getMethodNoteIntent");
        methodNamesById.put("30", "getMethodSoundRecorderIntent");
        methodNamesById.put("50", "getMethodScitentificCalculatorIntent");
        methodNamesById.put("51", "getMethodCalculatorIntent");
    }

    private ShortcutUtil() {

    }

    private static int getStringResId(String name) {
        try {
            // The name is looked up as a static field of R.string by reflection. The argument to
            // getInt is ignored because the field is static. A missing field yields 0, which
            // callers reject through their resId > 0 checks.
            return R.string.class.getField(name).getInt(name);
        } catch (NoSuchFieldException e) {
            return 0;
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    private static Intent buildIntentByMethod(String methodName, ShortcutItem item) {
        try {
            Intent intent = (Intent) ReflectUtils.invokeStatic(ShortcutUtil.class, methodName,
                    new Class[]{ShortcutItem.class}, new Object[]{item});
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the bitmap can't be allocated, so callers must check
     * the result.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取icon
     */
    public static Drawable getShortcutIcon(Context context, ShortcutItem item) {
        Drawable drawable = null;
        if (item != null) {
            // With a provider registered, a pinned shortcut returns the provider's bitmap
            // directly, without MIUI styling. With no provider, it falls through to the resource
            // and PackageManager lookups.
            if (item.isShortcut()) {
                ShortcutsProvider shortcutsProvider = AssistHolderController.getInstance().getCallback();
                if (shortcutsProvider != null) {
                    Bitmap bmp = shortcutsProvider.getShortcutBitmap(item.getPackageName(),
                            item.getShortcutId(), item.getUserHandle());
                    return new BitmapDrawable(bmp);
                }
            }
            if (!TextUtils.isEmpty(item.getIconResName())) {
                // getDrawableResId gives 0 when the name isn't found and -1 for an empty name, so
                // only a positive id is loaded.
                int drawableId = getDrawableResId(context, item.getIconResName());
                if (drawableId > 0) {
                    drawable = context.getDrawable(drawableId);
                }
            }
            // Only the resource drawable is styled here. getItemIcon applies applyMiuiIconStyle
            // itself, so either path is styled once.
            if (drawable == null) {
                drawable = getItemIcon(context, item);
            } else {
                drawable = applyMiuiIconStyle(drawable);
            }
        }
        return drawable;
    }

    /**
     * Unlike getShortcutIcon, this does not pass a resource icon through applyMiuiIconStyle; only
     * the fallback from the first child, via getItemIcon, is styled. Returns null for a null
     * context or parent, or when neither source gives an icon.
     */
    public static Drawable getParentIcon(Context context, ShortcutJsonModel.ShortcutParent parent) {
        Drawable icon = null;
        if (context != null && parent != null) {

            // get icon from iconsResName
            if (!TextUtils.isEmpty(parent.iconResName)) {
                int drawableId = getDrawableResId(context, parent.iconResName);
                if (drawableId > 0) {
                    icon = context.getDrawable(drawableId);
                }
            }

            // get icon from first sub item
            if (icon == null) {
                List<ShortcutItem> shortcutItems = parent.array;
                if (shortcutItems != null && !shortcutItems.isEmpty()) {
                    // Only the first child is tried. A null first element leaves the icon null
                    // even when later children exist.
                    ShortcutItem shortcutItem = shortcutItems.get(0);
                    if (shortcutItem != null) {
                        icon = getItemIcon(context, shortcutItem);
                    }
                }
            }

        }

        return icon;
    }

    /**
     * icon 风格化，仅MIUI生效，其他ROM无变化
     *
     * @return 风格化之后icon
     */
    public static Drawable applyMiuiIconStyle(Drawable drawable) {
        if (SystemUtil.isMiuiSystem() && drawable != null) {
            drawable = IconCustomizer.generateIconStyleDrawable(drawable, false);
        }
        return drawable;
    }

    /**
     * An id of zero or less never matches, so items known only by shortcut id can't be found here.
     * The first item with a matching id wins.
     */
    private static ShortcutItem findItemById(List<ShortcutItem> list, int id) {
        if (id <= 0) {
            return null;
        }

        for (ShortcutItem item : list) {
            if (item != null && id == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is cached. Otherwise the list is whatever JsonUtils.fromJsonList
     * parses from the stored string.
     */
    private static List<ShortcutItem> getCachedShortcuts() {
        String cacheData = ShortcutPrefs.getUserData();
        if (TextUtils.isEmpty(cacheData)) {
            return null;
        }
        return JsonUtils.fromJsonList(cacheData, ShortcutItem.class);
    }

    /**
     * Bundled defaults are persisted first, but only when their version is newer than the stored
     * one. Then the cache is read. Any exception, or an empty cache, falls back to
     * ShortcutDataParseHelper.loadShortcuts.
     */
    public static List<ShortcutItem> getShortcuts(Context context) {
        List<ShortcutItem> shortcutItems = null;
        try {
            String rawJson = ShortcutDataParseHelper.readRawConfig(context);
            ShortcutJsonModel jsonModel = ShortcutDataParseHelper.parseJson(rawJson);
            // Holds the class monitor, the same lock that saveShortcutJson takes as a static
            // synchronized method. The version check, the cache rewrite and the read therefore
            // happen as one step against other writers.
            synchronized (ShortcutUtil.class) {
                if (jsonModel != null && ShortcutPrefs.isConfigNewer(jsonModel.version)) {
                    persistShortcuts(context, rawJson, jsonModel);
                }
                shortcutItems = getCachedShortcuts();
            }
        } catch (Exception e) {
            LogUtil.error("ShortcutUtil", "getDBShortcuts fail", e);
        }

        if (shortcutItems == null) {
            shortcutItems = ShortcutDataParseHelper.loadShortcuts(context);
        }
        return shortcutItems;
    }

    /**
     * Returns a new list copied from source, minus the items that match destination; source itself
     * is not modified. A null source gives null, and a null or empty destination gives a plain
     * copy.
     */
    public static List<ShortcutItem> excludeItems(List<ShortcutItem> source, List<ShortcutItem> destination) {

        if (source == null) {
            return null;
        }

        List<ShortcutItem> result = new ArrayList<>(source);

        if (destination != null && !destination.isEmpty()) {
            List<String> keys = new ArrayList<>();

            for (ShortcutItem item : destination) {
                if (item != null) {
                    if (item.getId() > 0) {
                        // Items with a positive id are keyed by id and the rest by shortcut id,
                        // joining package, key and user handle with no separator. For example,
                        // package "p", id 12 and a handle printing as "u" give "p12u". Destination
                        // items that have neither key are ignored.
                        keys.add(item.getPackageName() + item.getId() + item.getUserHandle());
                    } else if (!TextUtils.isEmpty(item.getShortcutId())) {
                        keys.add(item.getPackageName() + item.getShortcutId() + item.getUserHandle());
                    }
                }
            }
            Iterator<ShortcutItem> iterator = result.iterator();

            while (iterator.hasNext()) {
                ShortcutItem item = iterator.next();

                if (item != null) {

                    // Each source item is tested against both key forms. It is dropped if either
                    // its id key or its shortcut-id key appears among the destination keys.
                    if (keys.contains(item.getPackageName() + item.getId() + item.getUserHandle())
                            || keys.contains(item.getPackageName() + item.getShortcutId() + item.getUserHandle())) {
                        iterator.remove();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized on the same class monitor as the block in getShortcuts. A null context or empty
     * JSON is ignored, and JSON that fails to parse is logged with its full text while nothing is
     * stored.
     */
    public synchronized static void saveShortcutJson(Context context, String rawJson) {
        if (context == null || TextUtils.isEmpty(rawJson)) {
            return;
        }

        try {
            ShortcutJsonModel jsonModel = ShortcutDataParseHelper.parseJson(rawJson);
            // This is the same version gate as getShortcuts: when isConfigNewer rejects the
            // version, the cache is left untouched.
            if (jsonModel != null && ShortcutPrefs.isConfigNewer(jsonModel.version)) {
                persistShortcuts(context, rawJson, jsonModel);
            }
        } catch (Exception e) {
            LogUtil.error("ShortcutUtil", "bad json data = " + rawJson, e);
        }

    }

    /**
     * The second argument is what saveRawJson stores, and it must be non-empty. The cache is
     * rewritten to keep only the cached items whose id still exists in the new model, plus pinned
     * shortcuts known only by shortcut id, in their cached order.
     */
    private static void persistShortcuts(Context context, String version, ShortcutJsonModel jsonModel) {

        if (context == null || TextUtils.isEmpty(version) || jsonModel == null) {
            return;
        }

        // get shortcutItems from json
        List<ShortcutItem> shortcutItems = ShortcutDataParseHelper.filterShortcuts(context, jsonModel);

        // The raw JSON is stored before the cache is rebuilt, and the version only after.
        // loadShortcutModel reads this stored config, so it sees the new data once this line has
        // run.
        ShortcutPrefs.setConfigData(version);

        // filter shortcut in cacheData
        List<ShortcutItem> cachedItems = getLocalShortcuts(context);
        List<ShortcutItem> keptItems = new ArrayList<>();

        // Cached items missing from the new json are dropped, except pinned shortcuts known only by
        // shortcut id. Items in the new json that weren't already cached are not added.
        for (ShortcutItem item : cachedItems) {
            // Example: the cache holds ids 3 and 7 plus a pinned shortcut with id 0, and the new
            // json holds only id 3. The rewritten cache then holds the json's item 3 and the
            // pinned shortcut.
            if (item.getId() <= 0 && !TextUtils.isEmpty(item.getShortcutId())) {
                keptItems.add(item);
                continue;
            }
            ShortcutItem targetItem = findItemById(shortcutItems, item.getId());
            if (targetItem != null) {
                // The item from the new json replaces the cached copy, so its fields are the ones
                // saved.
                keptItems.add(targetItem);
            }
        }
        ShortcutPrefs.setUserData(JsonUtils.toJson(keptItems));
        ShortcutPrefs.setConfigVersion(jsonModel.version);
    }

    /**
     * Loads the shortcut model, dropping invalid or duplicate items and parents left empty.
     */
    public static ShortcutJsonModel loadShortcutModel(Context context) {
        ShortcutJsonModel model = null;

        // The persisted config written by persistShortcuts takes priority over the bundled raw
        // config.
        String rawJson = ShortcutPrefs.getConfigData();

        if (TextUtils.isEmpty(rawJson)) {
            rawJson = ShortcutDataParseHelper.readRawConfig(context);
        }

        try {

            if (!TextUtils.isEmpty(rawJson)) {
                model = ShortcutDataParseHelper.parseJson(rawJson);
                if (model == null) {
                    return null;
                }
                // itemIds is shared across all parents, so an id already seen in an earlier parent
                // removes the later copy. For example, id 5 in parents A and B stays only in A,
                // and B is removed if that leaves it empty.
                Set<Integer> itemIds = new HashSet<>();
                List<ShortcutJsonModel.ShortcutParent> shortcutParents = model.data;
                // Emptied parents are collected and removed after the loop, because removing from
                // model.data while the for-each walks it would throw
                // ConcurrentModificationException.
                List<ShortcutJsonModel.ShortcutParent> toRemoveParents = new ArrayList<>();
                for (ShortcutJsonModel.ShortcutParent parent : shortcutParents) {
                    List<ShortcutItem> items = parent.array;
                    Iterator<ShortcutItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ShortcutItem item = iterator.next();
                        if (item == null
                                || ShortcutDataParseHelper.isInvalidItem(context, item)
                                || itemIds.contains(item.getId())) {
                            iterator.remove();
                        } else {
                            itemIds.add(item.getId());
                        }
                    }
                    if (items.isEmpty()) {
                        toRemoveParents.add(parent);
                    }
                }
                shortcutParents.removeAll(toRemoveParents);
                return model;
            }

        } catch (Exception e) {
            // Parse or filter failures are logged and give null, the same result as an empty
            // config.
            LogUtil.error("ShortcutUtil", "getShortcutJsonData: ", e);
        }
        return null;
    }

    public static String getShortcutLabel(Context context, ShortcutItem item) {
        String name = null;
        if (item != null) {

            // With a provider registered, a pinned shortcut's title is returned exactly as the
            // provider gives it, even if empty, with no fallback.
            if (item.isShortcut()) {
                ShortcutsProvider shortcutsProvider = AssistHolderController.getInstance().getCallback();
                if (shortcutsProvider != null) {
                    name = shortcutsProvider.getShortcutTitle(item.getPackageName(),
                            item.getShortcutId(), item.getUserHandle());
                    return name;
                }
            }

            if (!TextUtils.isEmpty(item.getLabelResName())) {

                String labelResName = item.getLabelResName();
                // 使用资源id 获取
                if (context != null && !TextUtils.isEmpty(labelResName)) {
                    // The label name is resolved as an R.string field of this module through
                    // reflection, not through getIdentifier as drawables are.
                    int resId = getStringResId(labelResName);
                    if (resId > 0) {
                        name = context.getResources().getString(resId);
                    }
                }
            }

            // 上一步若获取名称失败
            if (TextUtils.isEmpty(name)) {
                name = getItemLabel(context, item);
            }
        }

        return name;
    }

    /**
     * Never returns null: an unresolved title yields "", which ShortcutParentComparator sorts
     * after titles that start with a letter or digit. parent.title holds a string resource name,
     * and the first child's app label is the fallback.
     */
    public static String getParentTitle(Context context, ShortcutJsonModel.ShortcutParent parent) {
        String title = null;
        if (context != null && parent != null) {

            if (!TextUtils.isEmpty(parent.title)) {
                int resId = getStringResId(parent.title);
                if (resId > 0) {
                    title = context.getString(resId);
                }
            }

            if (TextUtils.isEmpty(title) && parent.array != null && parent.array.size() > 0) {
                ShortcutItem first = parent.array.get(0);
                title = getItemLabel(context, first);
            }
        }

        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        return "";
    }

    private static void logStartFunctionError(Throwable throwable) {
        LogUtil.error("ShortcutUtil", "startFunctionActivity: ", throwable);
    }

    /**
     * Reports type 1 with the launched calendar package joined to the edit action, for example
     * "pkg/android.intent.action.EDIT". s is the value launchCalendar returned.
     */
    private static void reportEdit(String s) {
        ClickReporter.reportShortcutClick(1, s + "/android.intent.action.EDIT");
    }

    /**
     * NEW_TASK is needed because the launching context may not be an Activity. ComponentName
     * rejects a null package or class, so callers need both set.
     */
    private static Intent buildComponentIntent(ShortcutItem item) {
        String cls = item.getClassName();
        String pkg = item.getPackageName();
        ComponentName cn = new ComponentName(pkg, cls);
        Intent i = new Intent();
        i.setComponent(cn);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * This is a plain substring match, so any label name containing "calendar" takes the calendar
     * route in launchShortcut.
     */
    public static boolean isCalendarItem(ShortcutItem item) {
        String labelResName = item.getLabelResName();
        return !TextUtils.isEmpty(labelResName) && labelResName.contains("calendar");
    }

    /**
     * Reads the cache like getShortcuts but without the version check. Parse exceptions are logged
     * and fall back to the defaults from loadShortcuts.
     */
    private static List<ShortcutItem> getLocalShortcuts(Context context) {
        List<ShortcutItem> cacheItems = null;
        try {
            cacheItems = getCachedShortcuts();
        } catch (Exception e) {
            LogUtil.error("ShortcutUtil", "getDBShortcuts fail", e);
        }
        if (cacheItems == null) {
            cacheItems = ShortcutDataParseHelper.loadShortcuts(context);
        }
        return cacheItems;
    }

    public static void launchShortcut(Context context, ShortcutItem item) {

        if (context == null || item == null) {
            return;
        }

        // The int id is turned into its decimal string to match the map's keys. An id with a
        // builder always takes this path and returns, and the click is reported even when no
        // intent was built or the start failed.
        String methodName = methodNamesById.get(String.valueOf(item.getId()));
        if (!TextUtils.isEmpty(methodName)) {
            Intent intent = buildIntentByMethod(methodName, item);
            if (intent != null) {
                // Restricting resolution to the item's package keeps an action set by a builder
                // from resolving to another app.
                intent.setPackage(item.getPackageName());
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error("ShortcutUtil", "startFunctionActivity: ", e);
                }
            }

            ClickReporter.reportShortcutClick(getItemType(item), item.getPackageName());
            return;
        }

        if (!TextUtils.isEmpty(item.getLabelResName()) && ShortcutUtil.isCalendarItem(item)) {
            // The calendar lookup and start run on the io scheduler. The report or the error log
            // runs on the main thread.
            Observable.fromCallable((Callable<String>) () -> launchCalendar(context, item))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<String>) s -> reportEdit(s),
                            (Consumer<Throwable>) throwable -> logStartFunctionError(throwable));
        } else if (!TextUtils.isEmpty(item.getPackageName())) {
            // data is the string reported after launching: package/class, package/action, or the
            // bare package. An item with no package and no calendar label is neither launched nor
            // reported.
            String data;
            if (!TextUtils.isEmpty(item.getClassName())) {
                String packageName = item.getPackageName();
                String className = item.getClassName();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className) && context != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, className));
                        // CLEAR_TASK together with NEW_TASK starts the target in a fresh task,
                        // clearing any task it already had.
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // If the explicit component can't be started, the app's launch intent is
                        // tried instead. The reported data still names the class.
                        launchAppByPackage(context, packageName);
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append(item.getPackageName());
                sb.append("/");
                sb.append(item.getClassName());
                data = sb.toString();
            } else if (!TextUtils.isEmpty(item.getAction())) {
                String packageName = item.getPackageName();
                String action = item.getAction();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(action) && context != null) {
                    try {
                        Intent intent = new Intent(action);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        intent.setPackage(packageName);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // This is the same fallback as the class branch, and the report still
                        // names the action.
                        launchAppByPackage(context, packageName);
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append(item.getPackageName());
                sb.append("/");
                sb.append(item.getAction());
                data = sb.toString();
            } else {
                launchAppByPackage(context, item.getPackageName());
                data = item.getPackageName();
            }

            ClickReporter.reportShortcutClick(getItemType(item), data);
        }
    }

    /**
     * Only ActivityNotFoundException is caught here. An app without a launch intent is skipped
     * without any log.
     */
    private static void launchAppByPackage(Context context, String innerPkg) {
        if (!TextUtils.isEmpty(innerPkg) && context != null) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(innerPkg);
                if (launchIntent != null) {
                    launchIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    launchIntent.setPackage(innerPkg);
                    context.startActivity(launchIntent);
                }
            } catch (ActivityNotFoundException e) {
                LogUtil.error("ShortcutUtil", "startAppByPackageName: ", e);
            }
        }

    }

    /**
     * The label resource name must be non-null, because contains is called on it directly. Returns
     * null for a label without "calendar", when nothing resolves the intent, or on any lookup
     * error.
     */
    public static Intent buildCalendarIntent(Context context, ShortcutItem item) {
        if (item.getLabelResName().contains("calendar")) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // Vivo devices get the DEFAULT category and the event MIME type. Other devices get the
            // Events content URI as data.
            if (DeviceInfoUtils.isVivo()) {
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setType("vnd.android.cursor.item/event");
            } else {
                intent.setData(android.provider.CalendarContract.Events.CONTENT_URI);
            }
            try {
                List<ResolveInfo> apps = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                if (apps != null && !apps.isEmpty()) {
                    // The first resolver is the default choice, and the first system app among the
                    // resolvers replaces it. For example, a third-party calendar listed before a
                    // system one loses to the system one.
                    String pkgName = apps.get(0).activityInfo.packageName;
                    for (ResolveInfo info : apps) {
                        if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            pkgName = info.activityInfo.packageName;
                            break;
                        }
                    }
                    intent.setPackage(pkgName);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    return intent;
                }
            } catch (Exception e) {
                LogUtil.error("ShortcutUtil", "startCalendar: ", e);
            }
        }
        return null;
    }

    /**
     * launchShortcut runs this on the io thread. It returns the chosen package for reporting, or
     * null when no intent could be built.
     */
    private static String launchCalendar(Context context, ShortcutItem item) {
        Intent intent = buildCalendarIntent(context, item);
        if (intent != null) {
            context.startActivity(intent);
            return intent.getPackage();
        }
        return null;
    }

    /**
     * Tries the exact component, then the first activity that answers the action, then the
     * application icon, and styles whatever it finds. A package that isn't installed returns null
     * before styling. An empty package name skips every lookup and returns null.
     */
    private static Drawable getItemIcon(Context context, ShortcutItem item) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();

            if (!TextUtils.isEmpty(item.getPackageName())) {
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(item.getClassName())) {
                    intent.setComponent(new ComponentName(item.getPackageName(), item.getClassName()));
                    // resolveActivity returns null when the component isn't found, which falls
                    // through to the application icon.
                    ResolveInfo info = pm.resolveActivity(intent, 0);
                    if (null != info) {
                        drawable = info.loadIcon(pm);
                    }
                } else if (!TextUtils.isEmpty(item.getAction())) {
                    intent.setAction(item.getAction());
                    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                    // Only Getting the first one
                    if (resolveInfos.size() > 0) {
                        drawable = resolveInfos.get(0).loadIcon(pm);
                    }
                }

                if (drawable == null) {
                    drawable = pm.getApplicationInfo(item.getPackageName(),
                            PackageManager.GET_META_DATA).loadIcon(pm);
                }
            }

            drawable = applyMiuiIconStyle(drawable);

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("ShortcutUtil", "NameNotFound " + item.getPackageName());
        }
        return drawable;
    }

    /**
     * Follows getItemIcon's order for labels. An unresolvable class first gives "", which the
     * empty check below then replaces with the application label. A package that isn't installed
     * gives null.
     */
    private static String getItemLabel(Context context, ShortcutItem item) {
        if (item == null) {
            return null;
        }
        String pkgName = item.getPackageName();
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();

            if (!TextUtils.isEmpty(pkgName)) {
                if (!TextUtils.isEmpty(item.getClassName())) {
                    ComponentName comp = new ComponentName(pkgName, item.getClassName());
                    Intent intent = new Intent();
                    intent.setComponent(comp);
                    if (context == null || context.getPackageManager() == null) {
                        label = "";
                    } else {
                        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                        if (info == null) {
                            label = "";
                        } else {
                            label = info.loadLabel(context.getPackageManager()).toString();
                        }
                    }
                } else if (!TextUtils.isEmpty(item.getAction())) {
                    Intent intent = new Intent();
                    intent.setAction(item.getAction());
                    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                    // Only Getting the first one
                    if (resolveInfos.size() > 0) {
                        ResolveInfo info = resolveInfos.get(0);
                        label = info.loadLabel(pm).toString();
                    }
                }
            }

            if (TextUtils.isEmpty(label)) {
                label = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
                        .loadLabel(pm).toString();
            }

            new StringBuilder("getAppName: ").append(item.getLabelResName()).append("\t").append(label);

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("ShortcutUtil", "NameNotFound " + pkgName);
            return null;
        }
        return label;
    }

    /**
     * The checks run in order, so an item with the edit label gets 5 even if it is also a widget.
     * A null item and every other case give 1, and the value is passed to
     * ClickReporter.reportShortcutClick.
     */
    public static int getItemType(ShortcutItem item) {
        if (item != null) {
            if (TextUtils.equals(item.getLabelResName(), "shortcut_item_edit")) {
                return 5;
            }
            if (item.isWidget()) {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Looks up drawables by name in this app's own package. getIdentifier returns 0 when the name
     * isn't found and this returns -1 when there is no context or name, so callers test for a
     * positive id.
     */
    private static int getDrawableResId(Context context, String drawableResName) {
        if (context != null && !TextUtils.isEmpty(drawableResName)) {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = context.getApplicationInfo();
            return appContext.getResources().getIdentifier(
                    drawableResName, "drawable", appInfo.packageName);
        } else {
            return -1;
        }
    }

    /**
     * Builder for id 51. The builder for id 50 calls this one and then adds the scientific flag.
     */
    private static Intent getMethodCalculatorIntent(ShortcutItem item) {
        Intent intent = buildComponentIntent(item);
        intent.putExtra("miref", "PersonalAssistant_QuickStart");
        return intent;
    }

    /**
     * Builder for id 20: the explicit component plus the insert-or-edit action.
     */
    private static Intent getMethodNoteIntent(ShortcutItem item) {
        Intent intent = buildComponentIntent(item);
        intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
        return intent;
    }

    /**
     * Builder for ids 10 and 12 to 15. The module index is the id's last decimal digit: id 13
     * gives "3" and so 3, and id 10 gives 0. It reads the package name from
     * AssistHolderController's context, which must already be set.
     */
    private static Intent getMethodScannerIntent(ShortcutItem item) {
        Intent intent = buildComponentIntent(item);
        intent.setAction(scannerAction);

        String appInfoPackageName = AssistHolderController.getInstance().context
                .getApplicationInfo().packageName;

        intent.putExtra("fromApp", appInfoPackageName);
        intent.putExtra("miref", "PersonalAssistant_QuickStart");
        String itemId = String.valueOf(item.getId());
        int idLen = itemId.length();
        intent.putExtra("extra_intent_module_index", Integer.valueOf(itemId.substring(idLen - 1, idLen)).intValue());
        return intent;
    }

    private static Intent getMethodScitentificCalculatorIntent(ShortcutItem item) {
        Intent intent = getMethodCalculatorIntent(item);
        intent.putExtra("extra_is_scientific", true);
        return intent;
    }

    /**
     * Builder for id 30: the explicit component with the miref extra only, the same as the
     * calculator intent.
     */
    private static Intent getMethodSoundRecorderIntent(ShortcutItem item) {
        Intent intent = buildComponentIntent(item);
        intent.putExtra("miref", "PersonalAssistant_QuickStart");
        return intent;
    }


}
