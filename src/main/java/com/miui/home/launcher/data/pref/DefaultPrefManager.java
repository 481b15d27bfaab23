/*
 * Wraps the app's default SharedPreferences in an enum singleton whose constructor fetches the
 * store, attaches one change listener to it, and migrates a few legacy keys before any caller
 * reads them. Per-key observers are kept as weak references in a ListenerRegistry map. Each store
 * change looks up the changed key there and either posts a task to the observer's handler or calls
 * the observer directly, pruning references whose observer is gone. Most other methods are
 * one-line typed getters and setters over fixed key strings, written with apply() for background
 * persistence or with commit() where a synchronous result is needed.
 */
package com.miui.home.launcher.data.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sInstance is the only constant, so the constructor below runs once per class loading, the first
 * time the instance is touched, and every caller shares its mPref and registry.
 */
public enum DefaultPrefManager {
    sInstance;

    /**
     * Public key strings let callers read and write the same entries through the generic getters
     * and setters; changing any string orphans values already stored under the old name.
     */
    public static final String HOME_DATA_CREATE_TIME_KEY = "home_data_create_time_key";
    public static final String REMOTE_CONFIG_DEFAULT_EFFECT = "remote_config_default_effect";
    public static final String SETTING_DEFAULT_DAILY_SHOW_TIME = "setting_default_daily_show_time";
    public static final String SETTING_DEFAULT_AFTER_CLEAN = "setting_default_after_clean";
    public static final String KEY_LOCK_SCREEN_MODE = "lock_screen_mode";
    public static final String LOCK_SCREEN_CELLS_SWITCH = "lock_screen_cells_switch";
    public static final String REQUEST_PERMISSION = "request_permission";
    public static final String HIDEAPPS_LOCK_USE_FINGERPRINT_STATE = "hideapps_lock_use_fingerprint_state";
    public static final String HIDE_APPS_LOCK_PASSWORD = "hide_apps_lock_password";
    public static final String CANCEL_FINGERPRINT_GUIDE_TIMES = "cancel_fingerprint_guide_times";
    public static final String CANCEL_FINGERPRINT_VERIFY_TIMES = "cancel_fingerprint_verify_times";
    public static final String FINGERPRINT_DIALOG_NOTIFY = "fingerprint_dialog_notify";
    public static final String HIDEAPPSLOCK_TIMER_DEADLINE = "hideappslock_countDownTimer_deadline";
    public static final String HIDEAPPSLOCK_UNLOCK_MODE = "hideappslock_unlock_mode";
    public static final String NOTIFICATION_BADGE_MODE = "notification_badge_mode";
    public static final String NEED_TO_SHOW_NOTIFICATION_TIPS = "need_to_show_notification_tips";
    public static final String SHOW_NOTIFICATION_TIPS = "show_notification_tips";
    public static final String CLEAR_BUTTON_CLICK_COUNT = "clear_button_click_count";
    public static final String CLEAR_BUTTON_CLICK_TIME = "clear_button_click_time";
    public static final String PERSONAL_ASSISTANT_SWITCH = "personal_assistant_switch";
    public static final String KEY_COLOR_GROUP_ANIM = "key_color_group_anim_open";
    public static final String KEY_PAI_WIDGET_LOADING = "key_pai_widget_loading";

    /**
     * Still read by getDrawerBackgroundMode(), which falls back to a blur-dependent default when
     * the key is absent.
     */
    @Deprecated
    public static final String DRAWER_BACKGROUND_MODE = "drawer_background_mode";
    public static final String DRAWER_UI_MODE = "drawer_ui_mode";
    public static final String DRAWER_TRANSPARENCY_TYPE = "drawer_transparency_type";

    public static final String SCORE_RATED_ON_GP = "score_rated_on_gp";
    public static final String SCORE_DIALOG_SHOWN_TIME = "score_dialog_shown_time";
    public static final String SCORE_DIALOG_SHOWN_COUNT = "score_dialog_shown_count";

    public static final String IS_REMOVED_PREDICTION_APP_COUNTS = "has_removed_prediction_app_count";

    public static final String CONTACT_PERMISSION_CLOSE_COUNT = "contact_permission_close_count";
    public static final String CONTACT_PERMISSION_CLOSE_TIME = "contact_permission_close_time";
    public static final String CONTACT_PERMISSION_OPEN_CLICKED= "contact_permission_open_clicked";

    public static final String UNI_SEARCH_PERMISSION_CLOSE = "uni_search_permission_close";
    public static final String UNI_SEARCH_PERMISSION_CLOSE_TIME= "uni_search_permission_close_time";
    public static final String UNI_SEARCH_PERMISSION_BUTTON_CLICKED= "uni_search_permission_button_clicked";
    public static final String IS_FIRST_CLEAR_BOOST = "is_first_clear_boost";
    public static final String NEED_SHOW_FIRST_GUIDE = "need_show_first_guide";

    public static final String BRANCH_SWITCH_ON = "branch_switch_on";

    public static final String DRAG_ICON_TO_HOMESCREEN_FLAG = "drag_icon_to_homescreen_flag";

    public static final String DATABASE_READY_PREF_KEY = "database_ready_pref_key";

    public static final String USE_LETTER_FAST_SCROLLBAR = "use_letter_fast_scroll_bar";

    public static final String ADD_NEW_APPS_TO_WORKSPACE_SWITCH = "add_new_apps_to_workspace_switch";

    public static final String AUTO_FILL_EMPTY_CELLS_SWITCH = "auto_fill_empty_cells_switch";

    public static final String IS_FIRST_LAUNCH_GUIDE_SHOWN = "is_first_launch_guide_shown";

    public static final String IS_NEW_INSTALL_PREDICTION_INIT = "is_new_install_prediction_init";

    public static final String APP_VERSION = "app_version";

    private final String VERSION_APP_CATE_PREFIX = "ver_app_cate_";
    private final String CATE_UPDATE_TIME = "cate_update_time";
    private final String FIRST_LAUNCH_TIME = "first_launch_time";

    public static final String GP_LAYOUT_QSB_POSITION = "gp_layout_qsb_position";

    private static final String UUID = "uuid";

    private static final String UUID_EXPIRE = "uuid_expire";

    /**
     * Legacy category keys; the constructor folds their JSON arrays into
     * ALL_APPS_CATEGORY_ITEM_KEY and deletes them.
     */
    @Deprecated
    public static final String ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD = "all_apps_category_item_order";
    @Deprecated
    public static final String ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD = "all_apps_category_item_not_show";
    public static final String ALL_APPS_GROUP_APPS_SWITCH = "all_apps_group_apps_switch";
    /**
     * Holds a JSON object whose fields are named by the two constants that follow, each holding a
     * JSON array carried over from the legacy keys.
     */
    public static final String ALL_APPS_CATEGORY_ITEM_KEY = "all_apps_category_item";
    public static final String ALL_APPS_CATEGORY_ITEM_KEY_ORDER = "order";
    public static final String ALL_APPS_CATEGORY_ITEM_KEY_HIDDEN = "hidden";

    public static final String ALL_APPS_COLOR_FILTER_SWITCH = "all_apps_color_filter_switch";

    /**
     * Legacy boolean; the constructor turns a true value into lock mode
     * VALUE_LOCK_MODE_IMMEDIATELY and then deletes the key.
     */
    @Deprecated
    public static final String SP_SETTINGS_DOUBLE_TAP_LOCK = "settings_double_tap_lock";
    /**
     * Values stored under KEY_LOCK_SCREEN_MODE; getLockMode() falls back to VALUE_LOCK_MODE_NONE,
     * and isDoubleTapOn() is true for either non-zero mode.
     */
    public static final int VALUE_LOCK_MODE_NONE = 0;
    public static final int VALUE_LOCK_MODE_IMMEDIATELY = 1;
    public static final int VALUE_LOCK_MODE_TIMER = 2;

    public static final String HIDE_APPS_KEY = "hide_apps";
    public static final String HIDE_APPS_SWITCH = "hide_apps_switch";

    public static final String MIUI_ICON_PACK = "miui_icon_pack";

    public static final String PREDICT_APP_SWITCH = "predict_app_switch";

    public static final String GAME_FLOW_SWITCH = "game_flow_switch";

    public static final String PREF_KEY_USE_THEME_CELLS_SIZE = "pref_key_use_theme_cells_size";

    public static final String PREF_KEY_LAST_LABEL_LOCALE = "pref_key_last_label_locale";

    public static final String PREF_KEY_CELL_X = "pref_key_cell_x";
    public static final String PREF_KEY_CELL_Y = "pref_key_cell_y";

    private static final String CAN_FOLDER_SHOW_INDICATOR = "can_folder_show_indicator";

    private static final String NEED_SHOW_CATEGORY_GUIDE = "need_show_category_guide";

    private static final String NEW_INTALL_INDICATOR_COLOR = "new_intall_indicator_color";

    private static final String NEED_SHOW_CATEGORY_TIP = "need_show_category_tip";
    private static final String NEED_SHOW_SETTING_TIP = "need_show_setting_tip";

    public static final String KEY_LAST_CHANGE_DUAL_CLOCK_ENABLE = "last_change_dual_clock_enable";
    private static final String KEY_APP_TRANSFORMATION_TYPE = "pref_key_transformation_type";

    public static final String SHOW_DISCOVERY_BOUNCE_ONCE = "show_discovery_bounce_once";

    private static final String GET_LOCATION_TIME = "get_location_time";

    public static final String APPLY_ICON_PACK = "apply_icon_pack";

    public static final String ICON_PACK_PACKAGE_NAME = "icon_pack_packagename";

    public static final String ICON_ZOOM_RATIO = "icon_zoom_ratio";

    public static final String KEY_PRE_VERSION_CODE = "app_pre_version_code";

    /**
     * Every getter and setter goes through this reference, so updateSharePreference() swapping it
     * changes which store all later calls hit.
     */
    private SharedPreferences mPref;
    /**
     * Maps a preference key to the set of weak observer references registered for it; its
     * listeners map is also the lock for every read or change of that map and its sets.
     */
    public ListenerRegistry mDefaultPrefChangeListenerManager;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a lambda
     * passed inline could be garbage-collected and stop all notifications.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;

    private boolean createdGameCenterShortcut;

    DefaultPrefManager() {
        // The listener must exist before registration, and the registry must exist before the
        // first change arrives, since notifyPrefChanged reads it.
        mOnSharedPreferenceChangeListener = (sharedPreferences, key) -> notifyPrefChanged(sharedPreferences, key);
        mPref = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        mPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

        mDefaultPrefChangeListenerManager = new ListenerRegistry();

        // data migration process
        new StringBuilder().append("onDataMigration -- begin ").append(System.currentTimeMillis());
        // One editor collects the category and double-tap removals and the merged key, so they
        // reach the store together at the commit() further down.
        SharedPreferences.Editor editor = mPref.edit();
        boolean removed = false;
        JSONObject jsonObject = new JSONObject();

        // containKey is used instead of a default so an absent key is told apart from a stored
        // empty array. For example, a stored order value of ["a","b"] ends up as
        // {"order":["a","b"]}.
        if (containKey(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD)) {
            String item = getString(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD, "[]");
            // If the stored text is not a JSON array the field is left out, but the old key is
            // still removed below, so that value is dropped.
            try {
                jsonObject.put(ALL_APPS_CATEGORY_ITEM_KEY_ORDER, new JSONArray(item));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // removed marks that a legacy category key existed, which decides whether the merged
            // key is written.
            editor.remove(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD);
            removed = true;
        }
        if (containKey(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD)) {
            String item = getString(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD, "[]");
            try {
                jsonObject.put(ALL_APPS_CATEGORY_ITEM_KEY_HIDDEN, new JSONArray(item));
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.remove(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD);
            removed = true;
        }

        // A stored false only deletes the key, leaving the lock mode at whatever it was, by
        // default VALUE_LOCK_MODE_NONE.
        if (containKey(SP_SETTINGS_DOUBLE_TAP_LOCK)) {
            boolean is_double_tap_lock_on = getBoolean(SP_SETTINGS_DOUBLE_TAP_LOCK, false);
            if (is_double_tap_lock_on) {
                // Writes through its own editor with apply(), separate from the batched editor
                // used here.
                setLockScreenMode(VALUE_LOCK_MODE_IMMEDIATELY);
            }
            editor.remove(SP_SETTINGS_DOUBLE_TAP_LOCK);
        }

        // An already present merged key wins, and the legacy values are then discarded. If both
        // legacy arrays failed to parse, the written value is the empty object "{}".
        if (removed && !containKey(ALL_APPS_CATEGORY_ITEM_KEY)) {
            editor.putString(ALL_APPS_CATEGORY_ITEM_KEY, jsonObject.toString());
        }
        // commit() blocks until written. The migration runs on every construction, but it only
        // acts when legacy keys are present, and it deletes them, so later starts do nothing.
        editor.commit();

        // Copies the stored flag into NEED_SHOW_FIRST_GUIDE and drops the old key, so
        // needShowFirstGuide() keeps the earlier answer; the true default is never used here
        // because the key is known to exist.
        if (containKey(IS_FIRST_CLEAR_BOOST)) {
            boolean isFisrtBoot = getBoolean(IS_FIRST_CLEAR_BOOST, true);
            SharedPreferences.Editor editor1 = mPref.edit();
            editor1.putBoolean(NEED_SHOW_FIRST_GUIDE, isFisrtBoot);
            editor1.remove(IS_FIRST_CLEAR_BOOST);
            editor1.commit();
        }

        new StringBuilder().append("onDataMigration -- end ").append(System.currentTimeMillis());
    }

    /**
     * Runs for every change to mPref. The whole dispatch holds the registry lock, so register and
     * unregister calls from other threads wait until it finishes.
     */
    private void notifyPrefChanged(SharedPreferences sharedPreferences, String key) {
        ListenerRegistry r = mDefaultPrefChangeListenerManager;

        // notify all listeners of this pref.
        synchronized (r.listeners) {
            // A key nobody registered for has no set and returns immediately.
            HashSet<WeakObserverRef> listeners = r.listeners.get(key);
            if (listeners == null) {
                return;
            }

            final Iterator<WeakObserverRef> it = listeners.iterator();
            while (it.hasNext()) {
                final WeakObserverRef listener = it.next();
                // A null observer means the weak reference no longer leads to a live observer, so
                // it is treated as gone.
                final PrefChangeNotifier callback = listener.getObserver();
                if (callback != null) {
                    // With a handler, the key is carried by a NotifyTask posted to it, so the
                    // callback runs later on that handler's thread and outside this lock; without
                    // one, onPrefChanged runs right here, on the notifying thread, while the set
                    // is being iterated and the lock is held.
                    if (callback.handler != null) {
                        PrefChangeNotifier.NotifyTask notify = callback.new NotifyTask();
                        notify.setValue(key);
                        callback.handler.post(notify);
                    } else {
                        callback.onPrefChanged(key);
                    }

                } else {
                    // the listener is gone. clean it.
                    it.remove();
                }
            }

            // Dropping emptied sets keeps the map from holding keys whose observers have all been
            // collected.
            if (listeners.size() == 0) {
                // remove empty hasmap item
                r.listeners.remove(key);
            }
        }

    }

    /**
     * Stops store notifications from reaching the registry; registered observers stay in the map
     * but get nothing until updateSharePreference() registers again.
     */
    public void release() {
        mPref.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Re-fetches the default store for the current base context and attaches the same listener to
     * it. Existing observers in the registry keep working because they are indexed by key, not by
     * store.
     */
    public void updateSharePreference(){
        mPref = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        mPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Observers are held only through WeakObserverRef, so the caller must keep its own strong
     * reference to the notifier or it may silently stop receiving changes.
     */
    public void registerOnSharedPreferenceChangeListener(String key, final PrefChangeNotifier listener) {

        ListenerRegistry r = mDefaultPrefChangeListenerManager;

        // register listener in one pref.
        synchronized (r.listeners) {
            // Sets are created lazily, one per key, on first registration.
            HashSet<WeakObserverRef> listeners = r.listeners.get(key);
            if (listeners == null) {
                listeners = new HashSet<>();
                r.listeners.put(key, listeners);
            }

            listeners.add(new WeakObserverRef(listener));

        }
    }

    /**
     * Unlike registration, which is per key, this scans every key and removes the listener
     * wherever it appears, compared by identity (==). It also prunes any references whose observer
     * is gone.
     */
    public void unRegisterOnSharedPreferenceChangeListener(PrefChangeNotifier listener) {
        ListenerRegistry r = mDefaultPrefChangeListenerManager;
        synchronized (r.listeners) {

            final Iterator<Map.Entry<String, HashSet<WeakObserverRef>>> it = r.listeners.entrySet().iterator();
            while (it.hasNext()) {
                final HashSet<WeakObserverRef> listeners = it.next().getValue();
                if (listeners != null) {
                    final Iterator<WeakObserverRef> itListeners = listeners.iterator();
                    while (itListeners.hasNext()) {
                        final PrefChangeNotifier ref = itListeners.next().getObserver();
                        if (ref == null || ref == listener) {
                            itListeners.remove();
                        }
                    }

                    // it.remove() drops the map entry through the entry iterator, which is what
                    // allows removal during this loop.
                    if (listeners.size() == 0) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * The plain put methods use apply(), which updates memory at once and writes to disk in the
     * background without reporting failure. The WithCommit variants below block until written and
     * return whether it succeeded.
     */
    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    /**
     * SharedPreferences may keep the given set object, so callers should pass a set they will not
     * change afterwards.
     */
    public void putStringSet(String key, Set<String> value) {
        mPref.edit().putStringSet(key, value).apply();
    }

    public boolean putStringWithCommit(String key, String value) {
        return mPref.edit().putString(key, value).commit();
    }

    public boolean putStringSetWithCommit(String key, Set<String> value) {
        return mPref.edit().putStringSet(key, value).commit();
    }

    public boolean putIntWithCommit(String key, int value) {
        return mPref.edit().putInt(key, value).commit();
    }

    public boolean putLongWithCommit(String key, long value) {
        return mPref.edit().putLong(key, value).commit();
    }

    public boolean putBooleanWithCommit(String key, boolean value) {
        return mPref.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPref.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    /**
     * Android requires the returned set not be modified; copy it before editing and store the copy
     * with putStringSet.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return mPref.getStringSet(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mPref.getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public void removeKey(String key) {
        mPref.edit().remove(key).apply();
    }

    /**
     * True for any stored value, even one equal to a getter's default, which is why the migration
     * relies on it.
     */
    public boolean containKey(String key) {
        return mPref.contains(key);
    }

    public int getLockMode() {
        return getInt(KEY_LOCK_SCREEN_MODE, VALUE_LOCK_MODE_NONE);
    }

    public void setLockScreenMode(int mode) {
        putInt(KEY_LOCK_SCREEN_MODE, mode);
    }

    /**
     * True for both VALUE_LOCK_MODE_IMMEDIATELY and VALUE_LOCK_MODE_TIMER, since only
     * VALUE_LOCK_MODE_NONE counts as off.
     */
    public boolean isDoubleTapOn() {
        return getLockMode() != VALUE_LOCK_MODE_NONE;
    }

    public boolean isLockScreenCellsSwitchOn() {
        return getBoolean(LOCK_SCREEN_CELLS_SWITCH, false);
    }

    public void setLockScreenCellsSwitchOn(boolean isOn) {
        putBoolean(LOCK_SCREEN_CELLS_SWITCH, isOn);
    }

    public int getNotificationBadgeMode() {
        return getInt(NOTIFICATION_BADGE_MODE, 0);
    }

    public void setNotificationBadgeMode(int mode) {
        putInt(NOTIFICATION_BADGE_MODE, mode);
    }

    public boolean isNeedToShowNotificationTips() {
        return getBoolean(NEED_TO_SHOW_NOTIFICATION_TIPS, true);
    }

    public void setNeedToShowNotificationTips(boolean isNeedToShow) {
        putBoolean(NEED_TO_SHOW_NOTIFICATION_TIPS, isNeedToShow);
    }

    public boolean needShowingNotificationBadgeTips() {
        return getBoolean(SHOW_NOTIFICATION_TIPS, true);
    }

    public void setShowingNotificationBadgeTips(boolean isShowingNotificationBadgeTips) {
        putBoolean(SHOW_NOTIFICATION_TIPS, isShowingNotificationBadgeTips);
    }

    public int getClearButtonClickCount() {
        return getInt(CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    /**
     * Read then write with no lock. For example, a stored 3 becomes 4, and an absent key becomes
     * 1.
     */
    public void addClearButtonClickCount() {
        int currentCount = getClearButtonClickCount();
        putInt(CLEAR_BUTTON_CLICK_COUNT, currentCount + 1);
    }

    /**
     * Storing 0 matches the getter's default, so a reset reads the same as a key never set.
     */
    public void resetClearButtonClickCount() {
        putInt(CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    public long getClearButtonClickTime() {
        return getLong(CLEAR_BUTTON_CLICK_TIME, 0);
    }

    public boolean isScoreRatedOnGP() {
        return getBoolean(SCORE_RATED_ON_GP, false);
    }

    public void setScoreRatedOnGp() {
        putBoolean(SCORE_RATED_ON_GP, true);
    }

    public long getScoreDialogShownTime() {
        return getLong(SCORE_DIALOG_SHOWN_TIME, 0);
    }

    public void setScoreDialogShownTime(long time) {
        putLong(SCORE_DIALOG_SHOWN_TIME, time);
    }

    public void setClearButtonClickTime(long time) {
        putLong(CLEAR_BUTTON_CLICK_TIME, time);
    }

    public int getScoreDialogShownCount() {
        return getInt(SCORE_DIALOG_SHOWN_COUNT, 0);
    }

    /**
     * Same read-increment-write as the clear button count; an absent count gives 1 on the first
     * call.
     */
    public void addScoreDialogShownCount() {
        int count = getScoreDialogShownCount();
        putInt(SCORE_DIALOG_SHOWN_COUNT, count + 1);
    }

    public int getContactPermissionCloseCount() {
        return getInt(CONTACT_PERMISSION_CLOSE_COUNT, 0);
    }

    public void setContactPermissionCloseCount(int count) {
        putInt(CONTACT_PERMISSION_CLOSE_COUNT, count);
    }

    public long getContactPermissionCloseTime() {
        return getLong(CONTACT_PERMISSION_CLOSE_TIME, 0);
    }

    public void setContactPermissionCloseTime(long time) {
        putLong(CONTACT_PERMISSION_CLOSE_TIME, time);
    }

    public int getUniSearchPermissionGuideCloseCount() {
        return getInt(UNI_SEARCH_PERMISSION_CLOSE, 0);
    }

    public long getUniSearchPermissionGuideCloseTime() {
        return getLong(UNI_SEARCH_PERMISSION_CLOSE_TIME, 0);
    }

    public boolean isPredictAppSwitchOn() {
        return getBoolean(PREDICT_APP_SWITCH, true);
    }

    public void setPredictAppSwitch(boolean isOnSwitch) {
        putBoolean(PREDICT_APP_SWITCH, isOnSwitch);
    }

    public boolean getPersonalAssistantSwitch() {
        return getBoolean(PERSONAL_ASSISTANT_SWITCH, true);
    }

    public void setPersonalAssistantSwitch(boolean isOnSwitch) {
        putBoolean(PERSONAL_ASSISTANT_SWITCH, isOnSwitch);
    }

    /**
     * The caller supplies the fallback, so the answer for a never-set key can differ between call
     * sites.
     */
    public boolean canFolderShowIndicator(boolean defaultValue) {
        return getBoolean(CAN_FOLDER_SHOW_INDICATOR, defaultValue);
    }

    public void setFolderShowIndicator(boolean isShow) {
        putBoolean(CAN_FOLDER_SHOW_INDICATOR, isShow);
    }

    public boolean needShowCustomCategoryGuideView() {
        return getBoolean(NEED_SHOW_CATEGORY_GUIDE, true);
    }

    public void disableCustomCategoryGuideView() {
        putBoolean(NEED_SHOW_CATEGORY_GUIDE, false);
    }

    /**
     * Returns the caller's default until setNewInstallAppsIndicatorColor stores a color.
     */
    public int getNewInstallAppsIndicatorColor(int defaultValue) {
        return getInt(NEW_INTALL_INDICATOR_COLOR, defaultValue);
    }

    public void setNewInstallAppsIndicatorColor(int color) {
        putInt(NEW_INTALL_INDICATOR_COLOR, color);
    }

    public boolean needShowCustomCategoryTip() {
        return getBoolean(NEED_SHOW_CATEGORY_TIP, true);
    }

    public void hideCustomCategoryTip() {
        putBoolean(NEED_SHOW_CATEGORY_TIP, false);
    }

    public boolean needShowSettingTip() {
        return getBoolean(NEED_SHOW_SETTING_TIP, true);
    }

    public void hideSettingsTip() {
        putBoolean(NEED_SHOW_SETTING_TIP, false);
    }

    /**
     * Stored as a string and parsed here, so setTransformationType() must be given a decimal
     * integer string, or this throws NumberFormatException. With nothing stored, the default comes
     * from the remote config effect mapped through TransitionManager.toSettingsIndex.
     */
    public int getTransformationType() {
        return Integer.valueOf(getString(KEY_APP_TRANSFORMATION_TYPE,
                String.valueOf(TransitionManager.toSettingsIndex(sInstance.getRemoteConfigDefaultEffect()))));
    }

    /**
     * Stored as text; getTransformationType() parses it back with Integer.valueOf.
     */
    public void setTransformationType(String transformationType) {
        putString(KEY_APP_TRANSFORMATION_TYPE, transformationType);
    }

    public boolean isBranchSwitchOn() {
        return getBoolean(BRANCH_SWITCH_ON, false);
    }

    /**
     * Defaults to position 1 until set.
     */
    public int getGpLayoutQsbPosition() {
        return getInt(GP_LAYOUT_QSB_POSITION, 1);
    }

    public void setGpLayoutQsbPosition(int position) {
        putInt(GP_LAYOUT_QSB_POSITION, position);
    }

    public boolean isFirstLaunchGuideShown() {
        return getBoolean(IS_FIRST_LAUNCH_GUIDE_SHOWN, false);
    }

    /**
     * Uses commit(), so the flag is on disk before this returns.
     */
    public void setIsFirstLaunchGuideShown() {
        putBooleanWithCommit(IS_FIRST_LAUNCH_GUIDE_SHOWN, true);
    }

    /**
     * -1 means no version was ever stored.
     */
    public int getVersion() {
        return getInt(APP_VERSION, -1);
    }

    public void setAppVersion(int versionCode) {
        putIntWithCommit(APP_VERSION, versionCode);
    }

    /**
     * Returns an empty string when no uuid is stored.
     */
    public String getUUid() {
        return getString(UUID, "");
    }

    public void setUUid(String uuid) {
        putString(UUID, uuid);
    }

    public long getUUidExpire() {
        return getLong(UUID_EXPIRE, 0);
    }

    /**
     * Stores the current wall-clock time in milliseconds rather than a caller-supplied value.
     */
    public void setUUidExpire() {
        putLong(UUID_EXPIRE, System.currentTimeMillis());
    }

    /**
     * Uses an inline key string with no constant, so this setter and getter pair must keep the
     * same literal.
     */
    public boolean hasCreatedGameCenterShortcut() {
        return getBoolean("created_game_center_short_cut", false);
    }

    public void setCreatedGameCenterShortcut() {
        putBoolean("created_game_center_short_cut", true);
    }

    /**
     * Another inline key, shared only by this getter and its setter.
     */
    public boolean isGameCenterIconTaskRunning() {
        return getBoolean("game_center_icon_creating", false);
    }

    public void setGameCenterIconTaskRunning(boolean isGCIconTaskRunning) {
        putBoolean("game_center_icon_creating", isGCIconTaskRunning);
    }

    public boolean getPaiWidgetLoading() {
        return getBoolean(KEY_PAI_WIDGET_LOADING, true);
    }

    public void setPaiWidgetLoading(boolean isPaiWidgetLoading) {
        putBoolean(KEY_PAI_WIDGET_LOADING, isPaiWidgetLoading);
    }

    public boolean hasShowDiscoveryBounceOnce() {
        return getBoolean(SHOW_DISCOVERY_BOUNCE_ONCE, false);
    }

    public void setShowDiscoveryBounceOnce() {
        putBoolean(SHOW_DISCOVERY_BOUNCE_ONCE, true);
    }

    public int getDrawerBackgroundMode() {
        // When the key is absent the default depends on the device: -1 if LauncherUtils2 reports
        // backdrop blur support, otherwise 1.
        return getInt(DRAWER_BACKGROUND_MODE, LauncherUtils2.isDeviceSupportBackdropBlur() ? -1 : 1);
    }

    /**
     * Same blur-based default as the deprecated drawer background mode, but read from
     * DRAWER_UI_MODE.
     */
    public int getDrawerUiMode() {
        return getInt(DRAWER_UI_MODE, LauncherUtils2.isDeviceSupportBackdropBlur() ? -1 : 1);
    }

    public int getDrawerTransparencyType() { return getInt(DRAWER_TRANSPARENCY_TYPE, 0); }

    public void setDrawerUiMode(int mode) {
        putInt(DRAWER_UI_MODE, mode);
    }

    public void setDrawerTransparencyType(int type) {
        putInt(DRAWER_TRANSPARENCY_TYPE, type);
    }

    public void setPreVersionCode(int previousVersionCode) {
        putInt(KEY_PRE_VERSION_CODE, previousVersionCode);
    }

    /**
     * -1 means no previous version code was stored.
     */
    public int getPreVersionCode() {
        return getInt(KEY_PRE_VERSION_CODE, -1);
    }

    /**
     * Defaults to 1.0f until a ratio is stored.
     */
    public float getIconZoomRatio() {
        return getFloat(ICON_ZOOM_RATIO, 1.0f);
    }

    public void setIconZoomRatio(float ratio) {
        putFloat(ICON_ZOOM_RATIO, ratio);
    }

    /**
     * Backed by SETTING_DEFAULT_AFTER_CLEAN and defaults to true.
     */
    public boolean showSettingDefaultInFirstGuide() {
        return getBoolean(SETTING_DEFAULT_AFTER_CLEAN, true);
    }

    public void setSettingDefaultInFirstGuide(boolean setDefault) {
        putBoolean(SETTING_DEFAULT_AFTER_CLEAN, setDefault);
    }

    public long getDailySettingDefaultLastShowtime() {
        return getLong(SETTING_DEFAULT_DAILY_SHOW_TIME, 0);
    }

    public void setDailySettingDefaultTime(long timeMillis) {
        putLong(SETTING_DEFAULT_DAILY_SHOW_TIME, timeMillis);
    }

    /**
     * Defaults to 0 and feeds the fallback of getTransformationType() when no transformation type
     * is stored.
     */
    public int getRemoteConfigDefaultEffect() {
        return getInt(REMOTE_CONFIG_DEFAULT_EFFECT, 0);
    }

    public void setRemoteConfigDefaultEffect(int defaultEffect) {
        putInt(REMOTE_CONFIG_DEFAULT_EFFECT, defaultEffect);
    }

    public boolean hasInitNewInstallPrediction() {
        return getBoolean(IS_NEW_INSTALL_PREDICTION_INIT, false);
    }

    /**
     * commit() makes the flag durable before returning.
     */
    public void setInitNewInstallPrediction(boolean flag) {
        putBooleanWithCommit(IS_NEW_INSTALL_PREDICTION_INIT, flag);
    }

    public boolean isRemovedPredictionAppCounts() {
        return getBoolean(IS_REMOVED_PREDICTION_APP_COUNTS, false);
    }

    public void setRemovePredictionAppCountsState(boolean flag) {
        putBooleanWithCommit(IS_REMOVED_PREDICTION_APP_COUNTS, flag);
    }

    /**
     * HIDE_APPS_GUIDE_SHOW_TIME is declared further down; as a static constant it is usable here
     * regardless of its position.
     */
    public long getHideAppsGuideShowTime() {
        return getLong(HIDE_APPS_GUIDE_SHOW_TIME, 0);
    }

    public void setHideAppsGuideShowTime(long time) {
        putLong(HIDE_APPS_GUIDE_SHOW_TIME, time);
    }

    public static final String HIDE_APPS_NEED_TO_SHOW_GUIDE_IN_DRAWER = "hide_apps_need_to_show_guide_in_drawer";
    public static final String HIDE_APPS_GUIDE_SHOW_TIME = "hide_apps_guide_show_time";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";

    public final static String GAME_FLOW_REMOTE_CONFIG = "game_flow_remote_config";
    public final static String PRIVACY_PASSWORD_FINGERPRINT_AUTHENTICATION_NUM = "privacy_password_finger_authentication_num";

    /**
     * The permission request flags use inline key strings and can only be set to true here, never
     * cleared.
     */
    public boolean hasRequestedContactPermission() {
        return getBoolean("requested_contact_permission", false);
    }

    public void setHasRequestedContactPermission() {
        putBoolean("requested_contact_permission", true);
    }

    public boolean hasRequestedLocationPermission() {
        return getBoolean("requested_location_permission", false);
    }

    public void setHasRequestedLocationPermission() {
        putBoolean("requested_location_permission", true);
    }

    public long getLastGetLocationTime() {
        return getLong(GET_LOCATION_TIME, 0);
    }

    public void setGetLocationTime(long currentTime) {
        putLong(GET_LOCATION_TIME, currentTime);
    }

    public long getAppCategoryUpdateTime() {
        return getLong(CATE_UPDATE_TIME, 0);
    }

    /**
     * Written with commit(), unlike most setters, so the time is on disk before this returns.
     */
    public void setAppCategoryUpdateTime(long l) {
        putLongWithCommit(CATE_UPDATE_TIME, l);
    }

    /**
     * The key is the prefix followed by the index, so index 3 reads "ver_app_cate_3"; an empty
     * string is returned when nothing is stored.
     */
    public String getAppCateVersion(int index) {
        return getString(VERSION_APP_CATE_PREFIX + String.valueOf(index), "");
    }

    public void setAppCateVersion(int index, String version) {
        putString(VERSION_APP_CATE_PREFIX + index, version);
    }

    /**
     * Short-circuits: when LauncherUtils2 reports game flow disabled, the stored flag is not read
     * and the result is false.
     */
    public boolean isGameFlowRemoteConfigEnabled() {
        return !LauncherUtils2.isGameFlowDisabled() && getBoolean(GAME_FLOW_REMOTE_CONFIG, false);
    }

    public void enableGameFlowRemoteConfig(boolean enable) {
        putBoolean(GAME_FLOW_REMOTE_CONFIG, enable);
    }

    public boolean isGameFlowSwitchOpen() {
        return getBoolean(GAME_FLOW_SWITCH, true);
    }

    public void openGameFlowSwitch(boolean isOpen) {
        putBoolean(GAME_FLOW_SWITCH, isOpen);
    }

    public boolean isAddNewAppsToWorkSpaceSwitchOn() {
        return getBoolean(ADD_NEW_APPS_TO_WORKSPACE_SWITCH, false);
    }

    public void setAddNewAppsToWorkSpaceSwitchOn(boolean isAddNewAppsToWorkSpaceSwitchOn) {
        putBoolean(ADD_NEW_APPS_TO_WORKSPACE_SWITCH, isAddNewAppsToWorkSpaceSwitchOn);
    }

    public boolean isAutoFillEmptyCellsSwitchOn() {
        return getBoolean(AUTO_FILL_EMPTY_CELLS_SWITCH, false);
    }

    public void setAutoFillEmptyCellsSwitchOn(boolean isAutoFillEmptyCellsSwitchOn) {
        putBoolean(AUTO_FILL_EMPTY_CELLS_SWITCH, isAutoFillEmptyCellsSwitchOn);
    }

    /**
     * Defaults to true, so category mode is on until the switch is set to false.
     */
    public boolean isAllAppsModeCategory() {
        return  getBoolean(ALL_APPS_GROUP_APPS_SWITCH, true);
    }

    public void setAllAppsGroupAppsSwitch(boolean isCategory) {
        putBoolean(ALL_APPS_GROUP_APPS_SWITCH, isCategory);
    }

    public boolean isColorGroupAnimOpen() {
        return  getBoolean(KEY_COLOR_GROUP_ANIM, false);
    }

    public void setColorGroupAnimOpen(boolean isOpen) {
        putBoolean(KEY_COLOR_GROUP_ANIM, isOpen);
    }

    /**
     * Inline key string, defaulting to enabled.
     */
    public boolean isScrollbarVibratorEnable() {
        return getBoolean("scroll_bar_vibrator_enable", true);
    }

    public void setScrollbarVibratorEnable(boolean enable) {
        putBoolean("scroll_bar_vibrator_enable", enable);
    }

    public boolean isAllAppsColorFilterSwitchOn() {
        return getBoolean(ALL_APPS_COLOR_FILTER_SWITCH, false);
    }

    public void setAllAppsColorFilterSwitch(boolean isAllAppsColorFilterSwitchOn) {
        putBoolean(ALL_APPS_COLOR_FILTER_SWITCH, isAllAppsColorFilterSwitchOn);
    }

    public long getFirstLaunchTime() {
        return getLong(FIRST_LAUNCH_TIME, 0);
    }

    /**
     * Write-once: 0 is ignored, and only the first non-zero time is kept. For example, with
     * nothing stored a call with 1000 stores 1000, and a later call with 2000 leaves 1000.
     */
    public void setFirstLaunchTime(long time) {
        if (time == 0) {
            return;
        }

        if (getFirstLaunchTime() == 0) {
            putLong(FIRST_LAUNCH_TIME, time);
        }
    }

    /**
     * The constructor may already have filled this key from the legacy IS_FIRST_CLEAR_BOOST flag.
     */
    public boolean needShowFirstGuide() {
        return getBoolean(NEED_SHOW_FIRST_GUIDE, true);
    }

    public void setFirstGuideShown() {
        putBoolean(NEED_SHOW_FIRST_GUIDE, false);
    }

}
