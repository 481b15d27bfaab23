/*
 * Process-wide store of AppData records keyed by component and user. The single enum instance
 * loads every saved entry into a concurrent map when first initialized, and writes the map back as
 * JSON strings under "package/class/userSerial" keys. put and updateValue change the map and then
 * call commitToDisk(false), which writes at most once an hour; commitToDisk(true) writes at once.
 * onAppsChanged deletes records of removed packages straight from both map and file, prunes them
 * from the hidden-app set, and notifies listeners.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.JsonUtils;
import com.miui.home.launcher.util.storage.SharePrefencesStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum AppDataStorage {
    INSTANCE;

    /**
     * Appended to the package name to name the preferences file, e.g. package "com.example" uses
     * "com.example_application_preferences".
     */
    public static final String SP_NAME_SUFFIX = "_application_preferences";
    private static final String TAG = AppDataStorage.class.getSimpleName();
    /**
     * Null until the first listener is added; listeners are called in the order they were added.
     */
    private List<AppDataChangedListener> mAppDataChangeds;
    /**
     * Uptime of the last write. It starts at 0, so the first unforced commit writes as soon as the
     * device has been up for an hour.
     */
    private long mLastApplyTime;
    /**
     * Concurrent map, so the loops that remove or update entries while walking its keys do not
     * throw ConcurrentModificationException.
     */
    private Map<ComponentKey, AppData> mLocalMap = new ConcurrentHashMap<>();
    private SharePrefencesStorage mSharePrefencesStorage;

    public interface AppDataChangedListener {
        void onAppDataChanged();
    }

    private AppDataStorage() {
        // Needs MainApplication to exist before the enum is first touched; APPLY mode makes the
        // per-entry writes asynchronous.
        this.mSharePrefencesStorage = new SharePrefencesStorage(String.format("%s%s", new Object[]{MainApplication.getInstance().getPackageName(), SP_NAME_SUFFIX}));
        this.mSharePrefencesStorage.storageMode = SharePrefencesStorage.StoageMode.APPLY;
        loadAppData();
    }

    /**
     * Returns null for an empty string or unparsable JSON, and loadAppData skips such entries.
     */
    private static AppData parseAppData(String jsonStrig) {
        if (TextUtils.isEmpty(jsonStrig)) {
            return null;
        }
        AppData appData = null;
        try {
            return JsonUtils.fromJson(jsonStrig, AppData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return appData;
        }
    }

    /**
     * Returns "" for null or a failed conversion; such an entry is written as "" and skipped by
     * parseAppData on the next load.
     */
    private static String toJson(AppData appData) {
        if (appData == null) {
            return "";
        }
        try {
            return JsonUtils.toJson(appData);
        } catch (Exception e) {
            Log.e(TAG, "appDataToJson: ", e);
            return "";
        }
    }

    // Key format: package/class/userSerialNumber
    private static String buildPrefKey(ComponentKey ck) {
        // The user part is the UserManager serial number, which loadAppData turns back into a
        // UserHandle, e.g. "com.a/com.a.Main/0".
        return String.format("%s%s%s%s%s", new Object[]{ck.componentName.getPackageName(), "/", ck.componentName.getClassName(), "/", Long.valueOf(((UserManager) MainApplication.getInstance().getSystemService("user")).getSerialNumberForUser(ck.user))});
    }

    private void notifyAppDataChanged() {
        if (this.mAppDataChangeds != null) {
            for (AppDataChangedListener appDataChanged : this.mAppDataChangeds) {
                appDataChanged.onAppDataChanged();
            }
        }
    }

    private void loadAppData() {
        Map<String, ?> all = this.mSharePrefencesStorage.preferences.getAll();
        for (Map.Entry entry : all.entrySet()) {
            String[] cn = ((String) entry.getKey()).split("/");
            ComponentKey ck = null;
            boolean isInvalid = true;
            if (cn != null) {
                // Only keys that split into exactly three parts yield a component key; others
                // leave ck null and the entry is skipped.
                if (cn.length == 3) {
                    ck = new ComponentKey(new ComponentName(cn[0], cn[1]), ((UserManager) MainApplication.getInstance().getSystemService("user")).getUserForSerialNumber(Long.valueOf(cn[2])));
                }
            }
            AppData appData = parseAppData(String.valueOf(entry.getValue()));
            // The map key always comes from the preference key, even when the stored record
            // carries its own component key.
            if (!(ck == null || appData == null)) {
                ComponentKey packageCk = appData.getComponentKey();
                // A record with no component key at all is kept without one.
                if (packageCk != null) {
                    ComponentName componentName = packageCk.componentName;
                    if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())
                            && !TextUtils.isEmpty(componentName.getClassName())) {
                        isInvalid = false;
                    }
                    // Restore the stored key from the preference key when it is incomplete
                    if (isInvalid) {
                        appData.setComponentKey(ck);
                    }
                }
                this.mLocalMap.put(ck, appData);
            }
        }
    }

    public final void addAppDataChangedListener(AppDataChangedListener appDataChangedListener) {
        if (this.mAppDataChangeds == null) {
            this.mAppDataChangeds = new ArrayList<>();
        }
        this.mAppDataChangeds.add(appDataChangedListener);
    }

    /**
     * Each reset goes through setClickCountFromDrawer with 0. On the same day this zeroes only
     * today's slot and the total; on a new day it zeroes the whole window. Each call may also
     * trigger the hourly write.
     */
    public final void clearAllClickCount() {
        for (ComponentKey ck : this.mLocalMap.keySet()) {
            updateValue(ck, "click_count_from_drawer", Long.valueOf(0));
        }
    }

    // Writes at most once per hour unless forced
    public final void commitToDisk(boolean isCommitToDiskImmediately) {
        // E.g. last write at 10,000,000 ms uptime: a call at 12,000,000 is skipped, while one at
        // 13,600,000 writes every entry. mLastApplyTime moves only when a write happens.
        if (isCommitToDiskImmediately || SystemClock.elapsedRealtime() - this.mLastApplyTime >= 3600000) {
            for (Map.Entry<ComponentKey, AppData> entry : this.mLocalMap.entrySet()) {
                String prefKey = buildPrefKey(entry.getKey());
                String json = toJson(entry.getValue());
                SharePrefencesStorage storage = this.mSharePrefencesStorage;
                SharedPreferences.Editor editor = storage.preferences.edit();
                editor.putString(prefKey, json);
                // COMMIT writes each entry synchronously and skips the APPLY check; the
                // constructor sets APPLY.
                if (storage.storageMode == SharePrefencesStorage.StoageMode.COMMIT) {
                    editor.commit();
                    continue;
                }
                if (storage.storageMode == SharePrefencesStorage.StoageMode.APPLY) {
                    editor.apply();
                }
            }
            this.mLastApplyTime = SystemClock.elapsedRealtime();
        }
    }

    public final AppData get(ComponentKey ck) {
        return this.mLocalMap.get(ck);
    }

    /**
     * A new map, but the AppData values are the same objects, so changes to them show in the store
     * and are saved with the next write.
     */
    public final HashMap<ComponentKey, AppData> getAllData() {
        return new HashMap<>(this.mLocalMap);
    }

    public final <T> T getValue(ComponentKey ck, String key) {
        return getValue(ck, key, null);
    }

    /**
     * The key is matched by hash and then equals; an unknown key or a component without a record
     * returns defalutValue. The cast to T is unchecked, so a caller expecting the wrong type, e.g.
     * Integer for "click_count_from_drawer" which yields a Long, gets ClassCastException where the
     * result is used.
     */
    public final <T> T getValue(ComponentKey ck, String key, T defalutValue) {
        AppData appData = this.mLocalMap.get(ck);
        if (appData == null) {
            return defalutValue;
        }
        int i = -1;
        int hashCode = key.hashCode();
        if (hashCode != -1691356455) {
            if (hashCode != 136122583) {
                if (hashCode != 402503935) {
                    if (hashCode == 2057699868 && key.equals("icon_color_type")) {
                        i = 2;
                    }
                } else if (key.equals("click_count_from_drawer")) {
                    i = 0;
                }
            } else if (key.equals("app_new_installation")) {
                i = 1;
            }
        } else if (key.equals("prediction_position")) {
            i = 3;
        }
        if (i == 0) {
            return (T) appData.getClickCountFromDrawer();
        }
        if (i == 1) {
            return (T) appData.isNewInstalled();
        }
        if (i == 2) {
            return (T) appData.getIconColorType();
        }
        if (i != 3) {
            return defalutValue;
        }
        return (T) appData.getPredictionPosition();
    }

    /**
     * Listeners are notified even when apps is null or every entry is being replaced.
     */
    public final void onAppsChanged(ArrayList<PackageChanges.RemovedPackage> apps) {
        if (apps != null) {
            Iterator<PackageChanges.RemovedPackage> it = apps.iterator();
            while (it.hasNext()) {
                PackageChanges.RemovedPackage app = it.next();
                // Only packages that are gone are processed. One being replaced (an update) keeps
                // its data; it just leads to the notification below.
                if (!app.isReplacing) {
                    // Hidden-app keys are pruned only when hiding is on with a password; a copy is
                    // edited and written back only if its size shrank.
                    if (HideAppsUtils.isHideAppsEnabled() && HideAppsUtils.hasPassword()) {
                        Set<String> changedHideAppKeys = new HashSet<>(HideAppsUtils.getHiddenAppKeys());
                        int size = changedHideAppKeys.size();
                        Iterator<String> iterator = changedHideAppKeys.iterator();
                        while (iterator.hasNext()) {
                            if (new ComponentKey(MainApplication.getInstance(), iterator.next()).componentName.getPackageName().equals(app.packageName)) {
                                iterator.remove();
                            }
                        }
                        if (size != changedHideAppKeys.size()) {
                            DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", changedHideAppKeys);
                        }
                    }
                    // Matches both user and package, and each match is removed from the file with
                    // an immediate commit rather than waiting for the hourly write.
                    for (ComponentKey ck : this.mLocalMap.keySet()) {
                        if (ck.user.equals(app.user) && ck.componentName.getPackageName().equals(app.packageName)) {
                            this.mLocalMap.remove(ck);
                            StringBuilder sb = new StringBuilder();
                            sb.append("mLocalMap.remove ck = ");
                            sb.append(ck);
                            Log.d("PredictiveAppProvider", sb.toString());
                            SharePrefencesStorage storage = this.mSharePrefencesStorage;
                            String prefKey = buildPrefKey(ck);
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            storage.preferences.getString(prefKey, "");
                            editor.remove(prefKey);
                            editor.commit();
                        }
                    }
                }
            }
        }
        notifyAppDataChanged();
    }

    /**
     * The record is stored under the given key even if its own component key differs.
     */
    public final void put(ComponentKey componentKey, AppData appData) {
        this.mLocalMap.put(componentKey, appData);
        commitToDisk(false);
    }

    public final void removeAppDataChangedListener(AppDataChangedListener appDataChangedListener) {
        if (this.mAppDataChangeds != null) {
            this.mAppDataChangeds.remove(appDataChangedListener);
        }
    }

    /**
     * A component with no record gets a fresh AppData, even for an unknown key, and the write
     * check runs either way.
     */
    public final <T> void updateValue(ComponentKey ck, String key, T value) {
        AppData appData = this.mLocalMap.get(ck);
        if (appData == null) {
            appData = new AppData(ck);
            this.mLocalMap.put(ck, appData);
        }
        int i = -1;
        int hashCode = key.hashCode();
        if (hashCode != -1691356455) {
            if (hashCode != 136122583) {
                if (hashCode != 402503935) {
                    if (hashCode == 2057699868 && key.equals("icon_color_type")) {
                        i = 2;
                    }
                } else if (key.equals("click_count_from_drawer")) {
                    i = 0;
                }
            } else if (key.equals("app_new_installation")) {
                i = 1;
            }
        } else if (key.equals("prediction_position")) {
            i = 3;
        }
        // Values are cast to the field's type: a wrong type throws ClassCastException, and a null
        // Long or Boolean throws NullPointerException on unboxing.
        if (i == 0) {
            appData.setClickCountFromDrawer((Long) value);
        } else if (i == 1) {
            appData.setNewInstalled(((Boolean) value).booleanValue());
        } else if (i == 2) {
            appData.setIconColorType((Integer) value);
        } else if (i == 3) {
            appData.setPredictionPosition((Integer) value);
        }
        commitToDisk(false);
    }
}
