/*
 * Builds the app drawer's predicted-app row from stored per-app drawer click counts. predictApps
 * bumps the clicked item's count and gets click-sorted data for available apps from
 * getSortedAppData. buildPredictionList then fills two rows of slots from top-clicked apps, a
 * built-in default list and the launcher's cached app list, and puts up to two recent or newly
 * installed apps at the tail. mergePredictions folds that list into the shared provider's current
 * predictions, keeping unchanged apps in their slots and storing each slot index as
 * prediction_position.
 */
package com.miui.home.launcher.allapps.predict;

import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.AppData;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PredictiveAppProvider extends AbstractPredictiveAppProvider {
    private static final String TAG = "b";

    /**
     * Compares the second argument against the first, which gives descending click order: counts 5
     * and 9 sort as 9, 5.
     */
    private static int compareByClickCount(AppData appData1, AppData appData2) {
        return appData2.getClickCountFromDrawer().compareTo(appData1.getClickCountFromDrawer());
    }

    /**
     * Edits predictedComponentKeys in place and returns it. Keys only in the old list are hidden,
     * keys only in the new list are shown, and the i-th shown key takes the i-th hidden key's
     * slot. Example: old [A,B,C] and new [A,D] give hidden [B,C] and shown [D], so D replaces B at
     * index 1 and C is removed, leaving [A,D].
     */
    private static LinkedList<ComponentKey> mergePredictions(LinkedList<ComponentKey> predictedComponentKeys, List<ComponentKey> quickAppListComponentKeys) {
        // When isSameComponentList reports a match, no positions are written and the old list is
        // returned as is.
        if (!ViewUtils.isSameComponentList(predictedComponentKeys, quickAppListComponentKeys)) {
            List<ComponentKey> hideComponentKeys = excludeKeys(predictedComponentKeys, quickAppListComponentKeys);
            List<ComponentKey> showComponentKeys = excludeKeys(quickAppListComponentKeys, predictedComponentKeys);
            int hideComponentKeysSize = hideComponentKeys.size();
            int showComponentKeysSize = showComponentKeys.size();
            int i = 0;
            // Keys that drop out are replaced in place, so the remaining ones keep their positions
            if (hideComponentKeysSize >= showComponentKeysSize) {
                while (i < hideComponentKeysSize) {
                    int predictionPosition = predictedComponentKeys.indexOf(hideComponentKeys.get(i));
                    if (i < showComponentKeysSize) {
                        predictedComponentKeys.set(predictionPosition, showComponentKeys.get(i));
                        AppDataStorage.INSTANCE.updateValue(hideComponentKeys.get(i), "prediction_position", -1);
                        AppDataStorage.INSTANCE.updateValue(showComponentKeys.get(i), "prediction_position", predictionPosition);
                    } else {
                        // Removing shifts later keys left, so their stored positions are rewritten
                        // from the removed index onward.
                        predictedComponentKeys.remove(predictionPosition);
                        for (int k = predictionPosition; k < predictedComponentKeys.size(); k++) {
                            AppDataStorage.INSTANCE.updateValue(predictedComponentKeys.get(k), "prediction_position", k);
                        }
                        AppDataStorage.INSTANCE.updateValue(hideComponentKeys.get(i), "prediction_position", -1);
                    }
                    i++;
                }
            } else {
                while (i < showComponentKeysSize) {
                    if (i < hideComponentKeysSize) {
                        int predictionPosition = predictedComponentKeys.indexOf(hideComponentKeys.get(i));
                        predictedComponentKeys.set(predictionPosition, showComponentKeys.get(i));
                        AppDataStorage.INSTANCE.updateValue(hideComponentKeys.get(i), "prediction_position", -1);
                        AppDataStorage.INSTANCE.updateValue(showComponentKeys.get(i), "prediction_position", predictionPosition);
                    } else {
                        // Shown keys beyond the hidden count are appended, and each stores the
                        // index it lands on.
                        predictedComponentKeys.add(showComponentKeys.get(i));
                        AppDataStorage.INSTANCE.updateValue(showComponentKeys.get(i), "prediction_position", predictedComponentKeys.indexOf(showComponentKeys.get(i)));
                    }
                    i++;
                }
            }
            // Position updates are committed to disk once, after every slot change is made.
            AppDataStorage.INSTANCE.commitToDisk(true);
            // Empties the caller's new list once its keys have been merged in.
            quickAppListComponentKeys.clear();
            new StringBuilder("predictedComponentKeys = ").append(predictedComponentKeys);
        }
        return predictedComponentKeys;
    }

    /**
     * Returns the keys of components that theComponentsToExclude does not contain, in their
     * original order. Duplicates in components are kept.
     */
    private static List<ComponentKey> excludeKeys(List<ComponentKey> components, List<ComponentKey> theComponentsToExclude) {
        List<ComponentKey> componentKeys = new LinkedList<>();
        for (ComponentKey key : components) {
            if (!theComponentsToExclude.contains(key)) {
                componentKeys.add(key);
            }
        }
        return componentKeys;
    }

    /**
     * Builds a list of at most twice the column count. Slots are filled in priority order: clicked
     * predictable apps, then available defaults that are not new installs, then cached apps.
     * Finally the quick apps take the tail.
     */
    private List<ComponentKey> buildPredictionList(AppData[] appDatas) {
        int i;
        // Two rows of the drawer grid, so 4 columns give 8 slots.
        int predictedAppCount = GridUtils.getColumnCount() * 2;
        List<ComponentKey> predictedApps = new LinkedList<>();
        int j;
        // Only the first predictedAppCount entries of the click-sorted array are checked. A
        // skipped entry (unpredictable package or zero clicks) therefore leaves its slot to the
        // later fallbacks rather than to the next clicked app.
        for (j = 0; j < predictedAppCount && j < appDatas.length; ++j) {
            String pkg = appDatas[j].getComponentKey().componentName.getPackageName();
            if (LauncherUtils2.isPredictablePackage(pkg) && appDatas[j].getClickCountFromDrawer() != 0 && !predictedApps.contains(appDatas[j].getComponentKey())) {
                predictedApps.add(appDatas[j].getComponentKey());
            }
        }

        // This runs before any fallbacks are added, so a count reset seeds only the apps chosen
        // from click history.
        resetClickCounts(predictedApps);

        int remainingAppCount = predictedAppCount - predictedApps.size();
        if (remainingAppCount > 0) {
            // The default list is built once and kept in the inherited field for later calls.
            if (defaultApps == null) {
                defaultApps = new LinkedList<>();
                UserHandle myUserHandle = Process.myUserHandle();
                addDefaultApp("com.xiaomi.midrop", "com.xiaomi.midrop.HomeActivity", myUserHandle);
                addDefaultApp("com.xiaomi.midrop", "com.xiaomi.midrop.SplashScreen", myUserHandle);
                addDefaultApp("com.mi.android.globalFileexplorer", "com.android.fileexplorer.FileExplorerTabActivity", myUserHandle);
                addDefaultApp("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", myUserHandle);
                addDefaultApp("com.android.deskclock", "com.android.deskclock.DeskClockTabActivity", myUserHandle);
                addDefaultApp("com.android.settings", "com.android.settings.MainSettings", myUserHandle);
                addDefaultApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", myUserHandle);
                addDefaultApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", myUserHandle);
                addDefaultApp("com.skype.rader", "com.skype.raider.Main", myUserHandle);
                addDefaultApp("com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity", myUserHandle);
                addDefaultApp("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity", myUserHandle);
                addDefaultApp("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.splash.SplashActivity", myUserHandle);
                addDefaultApp("com.tinder", "com.tinder.activities.LoginActivity", myUserHandle);
                addDefaultApp("com.snapchat.android", "com.snapchat.android.LandingPageActivityV1", myUserHandle);
                addDefaultApp("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity", myUserHandle);
                addDefaultApp("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", myUserHandle);
                addDefaultApp("com.twitter.android", "com.twitter.android.StartActivity", myUserHandle);
                addDefaultApp("com.whatsapp", "com.whatsapp.Main", myUserHandle);
                addDefaultApp("com.instagram.android", "com.instagram.android.activity.MainTabActivity", myUserHandle);
                addDefaultApp("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", myUserHandle);
                addDefaultApp("com.facebook.katana", "com.facebook.katana.LoginActivity", myUserHandle);
            }
            // Walks the defaults in listed order, taking each one that is not already chosen, is
            // available and is not a new install, until no slots remain.
            i = defaultApps.size();
            for (j = 0; j < i; j++) {
                ComponentKey componentKey = defaultApps.get(j);
                if (!predictedApps.contains(componentKey)
                        && LauncherUtils2.isComponentAvailable(componentKey)
                        && !AbstractPredictiveAppProvider.isNewInstallation(componentKey)) {
                    predictedApps.add(componentKey);

                    remainingAppCount--;
                    if (remainingAppCount == 0) {
                        break;
                    }
                }
            }
        }
        // Any slots still free are filled from the launcher's cached app list, walked backward
        // from its last entry, again skipping new installs. remainingAppCount equals the free slot
        // count here because each earlier add decremented it.
        if (predictedAppCount - predictedApps.size() > 0) {
            ArrayList<AppInfo> allApps = MainApplication.getLauncher().getCacheSnapshot();
            for (j = allApps.size() - 1; j >= 0; --j) {
                ComponentKey key = allApps.get(j).getComponentKey();
                if (!predictedApps.contains(key) && !AbstractPredictiveAppProvider.isNewInstallation(key)) {
                    predictedApps.add(key);
                    if (--remainingAppCount == 0) {
                        break;
                    }
                }
            }
        }
        com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance();
        LinkedList<ComponentKey> quickAppList;
        // Once predictions are loaded, the recent-app list comes from the shared provider;
        // otherwise initPredictions builds and registers one.
        if (com.miui.home.launcher.allapps.PredictiveAppProvider.isPredictionLoaded()) {
            quickAppList = com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getRecentApps();
        } else {
            quickAppList = initPredictions(appDatas);
        }
        if (quickAppList.size() > 2) {
            quickAppList = new LinkedList<>(quickAppList.subList(0, 2));
        }
        // Quick apps are removed from wherever they appear and re-added at the end. Example with 8
        // slots and 2 quick apps: availableSpace is 6, so a list of 8 is trimmed from index 7 down
        // to index 6, leaving 6 entries, and the 2 quick apps bring it back to 8.
        if (quickAppList.size() > 0) {
            for (ComponentKey quickApp : quickAppList) {
                if (predictedApps.contains(quickApp)) {
                    predictedApps.remove(quickApp);
                }
            }
            int availableSpace = predictedAppCount - quickAppList.size();
            int size2 = predictedApps.size();
            if (size2 <= availableSpace) {
                predictedApps.addAll(quickAppList);
            } else {
                for (i = size2 - 1; i >= availableSpace; i--) {
                    predictedApps.remove(i);
                }
                predictedApps.addAll(quickAppList);
            }
        }
        return predictedApps;
    }

    /**
     * Drops components that are no longer available, then returns the rest sorted by descending
     * drawer click count. Entries with equal counts have no defined relative order, because they
     * come from HashMap values.
     */
    private static AppData[] getSortedAppData() {
        HashMap<ComponentKey, AppData> appDataMap = AppDataStorage.INSTANCE.getAllData();
        List<ComponentKey> invalidApps = new ArrayList();
        for (ComponentKey key : appDataMap.keySet()) {
            if (!LauncherUtils2.isComponentAvailable(key)) {
                invalidApps.add(key);
            }
        }
        for (int i = 0; i < invalidApps.size(); i++) {
            appDataMap.remove(invalidApps.get(i));
        }
        AppData[] appDatas = appDataMap.values().toArray(new AppData[0]);
        Arrays.sort(appDatas, (appData1, appData2) -> compareByClickCount(appData1, appData2));
        return appDatas;
    }

    /**
     * Picks up to two recent apps and registers them through initRecentApps. The first time,
     * tracked by a stored preference flag, it takes the last two entries of the launcher's
     * allAppsItems. After that it takes the first two predictable, newly installed apps in
     * click-sorted order.
     */
    private static LinkedList<ComponentKey> initPredictions(AppData[] appDatas) {
        LinkedList<ComponentKey> recentApps = new LinkedList<>();
        if (!DefaultPrefManager.sInstance.hasInitNewInstallPrediction()) {
            int i;
            Launcher launcher = MainApplication.getLauncher();
            // With no launcher, an empty list is registered and the flag is still set, so this
            // first-time path does not run again.
            if (launcher != null) {
                List<AppInfo> newInstallApps = new ArrayList(launcher.allAppsItems);

                if ( newInstallApps.size() > 0) {
                    // Because iteration starts at the end, the last item is added first: items
                    // [A,B,C] give [C,B].
                    for (i = newInstallApps.size() - 1; i >= 0; --i) {
                        if (recentApps.size() < 2) {
                            recentApps.add(newInstallApps.get(i).getComponentKey());
                        }
                    }
                }
            }
            com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().initRecentApps(recentApps);
            DefaultPrefManager.sInstance.setInitNewInstallPrediction(true);
        } else {
            for (AppData appData : appDatas) {
                ComponentKey componentKey = appData.getComponentKey();
                if (LauncherUtils2.isPredictablePackage(componentKey.componentName.getPackageName())
                        && appData.isNewInstalled()
                        && !recentApps.contains(componentKey)
                        && recentApps.size() < 2) {
                    recentApps.add(componentKey);
                }
            }
            com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().initRecentApps(recentApps);
        }
        return recentApps;
    }

    /**
     * Runs only once, guarded by a stored flag. Unless shouldKeepClickCounts returns true, every
     * click count is cleared and each app in predictedApps is given a count of 3.
     */
    private static void resetClickCounts(List<ComponentKey> predictedApps) {
        if (!DefaultPrefManager.sInstance.isRemovedPredictionAppCounts()) {
            if (!LauncherUtils2.shouldKeepClickCounts(MainApplication.getInstance())) {
                AppDataStorage.INSTANCE.clearAllClickCount();
                for (ComponentKey componentKey : predictedApps) {
                    AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", 3L);
                }
            }
            DefaultPrefManager.sInstance.setRemovePredictionAppCountsState(true);
        }
    }

    /**
     * Returns an empty list when the prediction switch is off, without counting the click.
     * Otherwise it adds one to currentItem's drawer click count, treating a missing count as 0. It
     * then re-sorts, builds a fresh list and merges it into the shared provider's current
     * predictions.
     */
    @Override
    public final LinkedList<ComponentKey> predictApps(ComponentKey currentItem) {
        if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            if (currentItem != null) {
                Long clickCount = (Long) AppDataStorage.INSTANCE.getValue(currentItem, "click_count_from_drawer");
                if (clickCount == null) {
                    clickCount = 0L;
                }
                AppDataStorage.INSTANCE.updateValue(currentItem, "click_count_from_drawer", clickCount + 1L);
            }
            AppData[] appDatas = getSortedAppData();
            return mergePredictions(com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getPredictedApps(), buildPredictionList(appDatas));
        }
        return new LinkedList<>();
    }

    /**
     * Returns false when there is no launcher. Otherwise an update is needed when changedKeys
     * differ from the shared provider's fetched predictions, or when the drawer currently shows no
     * predicted apps.
     */
    @Override
    public final boolean needsUpdate(List<ComponentKey> changedKeys) {
        if (MainApplication.getLauncher() == null) {
            return false;
        }
        AllAppsContainerView allAppsContainerView = MainApplication.getLauncher().allAppsContainer;
        boolean isNeedUpdatePredictedApps = !ViewUtils.isSameComponentList(new LinkedList(changedKeys), com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getFetchedPredictions());
        Log.i("PredictiveAppProvider", " is need update predict apps in drawer:" + isNeedUpdatePredictedApps);
        return isNeedUpdatePredictedApps || allAppsContainerView.getPredictedApps().isEmpty();
    }
}
