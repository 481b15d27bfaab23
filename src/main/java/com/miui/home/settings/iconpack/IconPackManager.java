/*
 * Supports icon-pack settings by finding installed packs, which are packages whose assets hold
 * appfilter.xml. It parses a pack's appfilter into a map from component strings to drawable names
 * and builds preview items for the chosen pack. getInstance creates a MIUI or Google subclass
 * once, and that subclass only supplies the primary and secondary component arrays. The fill
 * methods fetch those arrays on first use and cache them. Loading runs inside RxJava Observables:
 * loadAppListAsync emits the pack picker list, and loadIconMapAsync emits the map that the fill
 * methods then use. The selected pack and the apply flag are kept in DefaultPrefManager
 * preferences.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Xml;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.AppContextHolder;
import com.miui.home.launcher.util.LauncherUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class IconPackManager {
    private static IconPackManager instance;
    private String logTag = IconPackManager.class.getSimpleName();
    /**
     * Component of the built-in "system" entry that loadAppList places first in the picker list.
     */
    private static ComponentName systemComponent =
            new ComponentName("com.mi.android.globallaunches",
                    "com.miui.home.launcher.Launcher");

    /**
     * Icons for this calendar may have a separate drawable for each day of the month.
     */
    private static ComponentName calendarComponent =
            new ComponentName("com.android.calendar",
                    "com.android.calendar.homepage.AllInOneActivity");

    /**
     * Filled by the fill methods on first use and kept for the life of the instance, which is the
     * process-wide singleton.
     */
    protected ComponentName[] primaryComponents;
    protected ComponentName[] secondaryComponents;

    /**
     * The key is ComponentName.toString(), of the form ComponentInfo{package/class}, and it must
     * match appfilter component attributes character for character. Returns null when the map has
     * no entry, the drawable does not exist, or any exception occurs.
     */
    public static Drawable loadIcon(ComponentName componentName, String packageName,
            HashMap<String, String> iconMap) {
        String icon = iconMap.get(componentName.toString());
        if (icon == null) {
            return null;
        }

        Drawable drawable = null;
        try {
            Context delegate = MainApplication.getCurrentDelegate().createPackageContext(
                    packageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = delegate.getResources();
            int id = 0;
            if (calendarComponent.equals(componentName)) {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                // Example: with icon "calendar" on the 7th of the month, this looks up
                // "calendar_7" first.
                id = resources.getIdentifier(icon + "_" + day, "drawable", packageName);
            }
            // getIdentifier returns 0 when no such resource exists, so a missing day-specific
            // drawable falls back to the plain name.
            if (id == 0) {
                id = resources.getIdentifier(icon, "drawable", packageName);
            }
            if (id != 0) {
                drawable = resources.getDrawable(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return drawable;
    }

    private static Drawable loadIconFallback(String packageName, ComponentName componentName,
            HashMap<String, String> hashMap) {
        // Tries the pack first. If the pack has no icon, this searches the launcher's cached app
        // snapshot for the same component and loads the app's normal activity icon.
        Drawable drawable = IconPackManager.getInstance().loadIcon(componentName, packageName, hashMap);
        if (drawable == null) {
            // makes sure the instance exists
            getInstance();
            Launcher launcher = MainApplication.getLauncher();
            if (launcher != null) {
                PackageManager packageManager = launcher.getPackageManager();
                Iterator<AppInfo> iterator = launcher.getCacheSnapshot().iterator();
                while (iterator.hasNext()) {
                    AppInfo appInfo = iterator.next();
                    if (componentName.equals(appInfo.componentName)) {
                        return launcher.iconCache.loadActivityIcon(componentName, packageManager.resolveActivity(appInfo.intent, 0));
                    }
                }
                // Reached when the launcher is running but the component is not in its snapshot;
                // the result is null. It is also null when no launcher exists.
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Uses double-checked lazy creation; the MIUI or Google choice is made once and kept for the
     * life of the process.
     */
    public static IconPackManager getInstance() {
        if (instance == null) {
            synchronized (IconPackManager.class) {
                if (instance == null) {
                    if (LauncherUtils2.isMiuiSystem()) {
                        instance = new MiuiIconPackManager();
                    } else {
                        instance = new GoogleIconPackManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Lists every launchable activity whose package has an appfilter, then puts the system entry
     * first and the "more" entry last. The list is emitted once and the emitter is completed.
     * Example: [system, packA, packB, more].
     */
    private void loadAppList(ObservableEmitter<List<AppItem>> emitter) {
        List<LauncherActivityInfo> appList = LauncherUtils2.getAllActivities();
        int size = appList.size();
        List<AppItem> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LauncherActivityInfo info = appList.get(i);
            // hasAppFilter opens and closes the asset for every activity checked.
            if (IconPackManager.hasAppFilter(info.getComponentName().getPackageName())) {
                ComponentName componentName = appList.get(i).getComponentName();
                Drawable icon = info.getIcon(0);
                String label = info.getLabel().toString();
                // An entry is marked selected when its package equals the stored pack package.
                boolean selected = IconPackManager.getIconPackPackageName().equals(componentName.getPackageName());
                list.add(new AppItem(componentName, icon, label, selected));
            }
        }

        ComponentName componentName = systemComponent;
        Resources resources = MainApplication.getCurrentDelegate().getResources();
        String iconPackSystem = resources.getString(R.string.system_text);
        Drawable iconPackSystemIcon = LauncherUtils2.useLauncherLogo() ?
                resources.getDrawable(R.drawable.launcher_logo) :
                resources.getDrawable(R.drawable.system_icon_pack);

        // getIconPackPackageName defaults to this same package, so the system entry is selected
        // when no pack preference is stored.
        boolean selected1 =  IconPackManager.getIconPackPackageName()
                .equals(AppContextHolder.homeComponent.getPackageName());
        list.add(0, new AppItem(componentName, iconPackSystemIcon, iconPackSystem, selected1));

        // A fixed component name identifies the "more" entry, since AppItem equality compares only
        // components.
        ComponentName iconPackMoreComponent =
                new ComponentName("com.more.icon.pack", "com.more.icon.pack.class");
        String iconPackMore = resources.getString(R.string.icon_pack_more);
        Drawable iconPackMoreIcon = ContextCompat.getDrawable(MainApplication.getLauncher(), R.drawable.icon_pack_more);
        AppItem moreIconPack = new AppItem(iconPackMoreComponent, iconPackMoreIcon, iconPackMore, false);
        list.add(list.size(), moreIconPack);
        emitter.onNext(list);
        emitter.onComplete();
    }

    /**
     * Keeps <item> tags whose first two attributes are component then drawable, in that order.
     * Other tags and attribute orders are ignored. An empty package name, a missing appfilter or
     * an empty map is reported through onError.
     */
    private void loadIconMap(String packageName, ObservableEmitter<HashMap<String, String>> emitter) {
        if (TextUtils.isEmpty(packageName)) {
            emitter.onError(new Throwable("package name is null"));
            return;
        }

        InputStream xmlIn = openAppFilter(packageName);
        if (xmlIn != null) {
            try {
                HashMap<String, String> iconMap = new HashMap<>();
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(xmlIn, "utf-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Only start tags report attribute counts of zero or more; getAttributeCount
                    // returns -1 for other events, so closing item tags never pass this test.
                    if ("item".equals(xmlPullParser.getName()) && xmlPullParser.getAttributeCount() >= 2) {
                        String attr1 = xmlPullParser.getAttributeName(0);
                        String attr2 = xmlPullParser.getAttributeName(1);
                        if ("component".equals(attr1) && "drawable".equals(attr2)) {
                            // If one component appears more than once, the later item overwrites
                            // the earlier drawable name.
                            iconMap.put(xmlPullParser.getAttributeValue(0), xmlPullParser.getAttributeValue(1));
                        }
                    }
                    eventType = xmlPullParser.next();
                }
                if(!iconMap.isEmpty()) {
                    emitter.onNext(iconMap);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(
                            "package name " + packageName + "icon map is empty"));
                }
            } catch (XmlPullParserException ignored) {
                emitter.onError(new Throwable(
                        "package name " + packageName + " XmlPullParserException"));
            } catch (IOException ignored) {
                emitter.onError(new Throwable(
                        "package name " + packageName + " XmlPullParserException"));
            } finally {
                try {
                    // The stream is closed whether parsing succeeds or fails.
                    xmlIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            emitter.onError(new Throwable(
                    "package name " + packageName + " appfilter not found"));
        }
    }

    /**
     * True only when that exact activity appears in the list LauncherUtils2 returns for its
     * package; another activity of the same package does not count.
     */
    public static boolean isInstalled(ComponentName componentName) {
        List<LauncherActivityInfo> appList =
                LauncherUtils2.getActivitiesForPackage(componentName.getPackageName());
        if (appList.isEmpty()) {
            return false;
        }

        for (LauncherActivityInfo appInfo : appList) {
            if (componentName.equals(appInfo.getComponentName())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isIconPackApplied() {
        // Defaults to false when the preference has never been written.
        return DefaultPrefManager.sInstance.getBoolean("apply_icon_pack", false);
    }

    /**
     * Tests only that the asset exists; the stream is closed at once and never read.
     */
    public static boolean hasAppFilter(String packageName) {
        InputStream inputStream = openAppFilter(packageName);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an open stream, or null when the package is unknown or has no appfilter.xml asset;
     * callers must close a non-null result.
     */
    private static InputStream openAppFilter(String packageName) {
        InputStream inputStream = null;
        try {
            Context packageContext =
                    MainApplication.getCurrentDelegate().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            AssetManager assets = packageContext.getResources().getAssets();
            inputStream = assets.open("appfilter.xml");
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (IOException ignored) {
        }

        return inputStream;
    }

    public static String getIconPackPackageName() {
        // With no stored value this returns the launcher's own package, which means the system
        // pack.
        return DefaultPrefManager.sInstance.getString("icon_pack_packagename",
                AppContextHolder.homeComponent.getPackageName());
    }

    /**
     * Puts all three preferences back to the system pack, turning the apply flag off.
     */
    public static void resetIconPack() {
        DefaultPrefManager.sInstance.putBoolean("apply_icon_pack", false);
        DefaultPrefManager.sInstance.putString("miui_icon_pack", "System");
        DefaultPrefManager.sInstance.putString("icon_pack_packagename", "com.mi.android.globallaunches");
    }

    public final Observable<HashMap<String, String>> loadIconMapAsync(String packageName) {
        // Parsing is deferred until subscription and runs on whatever scheduler the subscriber
        // chooses.
        return Observable.create(emitter -> {
            loadIconMap(packageName, emitter);
        });
    }

    /**
     * Clears the list passed in and refills it, skipping null slots, so it may end up with fewer
     * than five items. The system pack shows each app's own icon; any other pack uses the mapped
     * icon or the app icon as fallback. Labels come from the matching activity for the current
     * user, trimmed, and are "" when nothing matches.
     */
    public final List<IconInfo> fillPrimaryItems(List<IconInfo> iconItems, String packageName, HashMap<String, String> iconMap) {
        iconItems.clear();
        if (primaryComponents == null) {
            // The array is fetched through the singleton and cached, so apps installed later are
            // not picked up in this process.
            primaryComponents = instance.getPrimaryComponents();
        }

        int len = primaryComponents.length;
        boolean isSystemIconPack = packageName.equals(AppContextHolder.homeComponent.getPackageName());
        for (int i = 0; i < len; i++) {
            if (primaryComponents[i] != null) {
                IconInfo iconInfo = new IconInfo();
                if (isSystemIconPack) {
                    iconInfo.icon = PackageUtils.getIcon(primaryComponents[i].getPackageName());
                } else {
                    iconInfo.icon = loadIconFallback(packageName, primaryComponents[i], iconMap);
                }
                ComponentName component = primaryComponents[i];
                UserHandle user = android.os.Process.myUserHandle();
                String label = "";
                if (component != null) {
                    List<LauncherActivityInfo> activities =
                            LauncherUtils2.getActivitiesForPackage(component.getPackageName());
                    if (!activities.isEmpty()) {
                        // label of the matching activity for the current user
                        for (LauncherActivityInfo info : activities) {
                            // If several activities match, the last one's label wins.
                            if (component.equals(info.getComponentName()) && user.equals(info.getUser())) {
                                label = info.getLabel().toString();
                            }
                        }
                        if (!TextUtils.isEmpty(label)) {
                            label = label.trim();
                        }
                    }
                }
                iconInfo.label = label;
                iconItems.add(iconInfo);
            }
        }
        return iconItems;
    }

    /**
     * Builds secondary items the same way as fillPrimaryItems but leaves the label null.
     */
    public final void fillSecondaryItems(List<IconInfo> iconItems, String iconpackPackageName, HashMap<String, String> abstractMap) {
        iconItems.clear();
        if (secondaryComponents == null) {
            secondaryComponents = instance.getSecondaryComponents();
        }

        int len = secondaryComponents.length;
        boolean isSystemIconPack = iconpackPackageName.equals(AppContextHolder.homeComponent.getPackageName());
        for (int i = 0; i < len; i++) {
            if (secondaryComponents[i] != null) {
                IconInfo iconInfo = new IconInfo();
                if (isSystemIconPack) {
                    iconInfo.icon = PackageUtils.getIcon(secondaryComponents[i].getPackageName());
                } else {
                    iconInfo.icon = loadIconFallback(iconpackPackageName, secondaryComponents[i], abstractMap);
                }
                // A null label makes IconPackPreviewAdapter hide the title row.
                iconInfo.label = null;
                iconItems.add(iconInfo);
            }
        }
    }

    public final Observable<List<AppItem>> loadAppListAsync() {
        return Observable.create(new ObservableOnSubscribe<List<AppItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppItem>> emitter) {
                loadAppList(emitter);
            }
        });
    }

    /**
     * Five role slots; entries may be null, and the fill methods skip null entries.
     */
    protected abstract ComponentName[] getPrimaryComponents();

    protected abstract ComponentName[] getSecondaryComponents();

    /**
     * Equality and hash depend only on componentName, so two items for the same component match
     * whatever their label or selection state.
     */
    final class AppItem {
        public ComponentName componentName;
        public Drawable icon;
        public String label;
        public boolean selected = false;

        public AppItem(ComponentName componentName, Drawable icon, String label, boolean selected) {
            this.componentName = componentName;
            this.icon = icon;
            this.label = label;
            this.selected = selected;
        }

        @Override
        public final boolean equals(Object param) {
            if (param == this) {
                return true;
            } else if (!(param instanceof AppItem)) {
                return false;
            }
            AppItem other = (AppItem)param;
            return this.componentName.equals(other.componentName);
        }

        @Override
        public final int hashCode() {
            return this.componentName.hashCode();
        }
    }

    final class IconInfo {
        public Drawable icon;
        /**
         * A null label hides the title in IconPackPreviewAdapter, while an empty string leaves it
         * visible but blank.
         */
        public String label;
    }
}
