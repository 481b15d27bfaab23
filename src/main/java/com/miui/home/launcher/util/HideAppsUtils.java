/*
 * Keeps the hidden-apps feature's state in DefaultPrefManager preferences: the on/off switch, lock
 * password, fingerprint flag, hidden component keys stored as strings, and an int guide state. The
 * guide state is 0 when unset, 1 once setGuideStatePending runs, 2 once setGuideStateTimed runs
 * and 3 once disableGuide runs. updateGuideState and tryShowGuide advance it, and shouldShowGuide
 * reads it together with a recorded show time. isHideAppsEnabled seeds the switch on first read,
 * and every guide method checks that switch. The class also holds feedback helpers that vibrate or
 * shake a view, and filters over AppInfo.hidden.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HideAppsUtils {

    /**
     * Builds an explicit intent naming only the component; no action, data or flags are set.
     */
    public static Intent newComponentIntent(String packageName, String className)
    {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return intent;
    }

    public static void vibrate(Context context) {
        Vibrator vibBtn = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms only when the service exists and the hardware reports a vibrator.
        if ((vibBtn != null) && (vibBtn.hasVibrator()))
        {
            vibBtn.vibrate(200L);
        }
    }

    public static void shakeView(View view) {
        // Three horizontal translations of 30 px, using absolute type 0, are staggered by start
        // offsets of 0, 50 and 150 ms to span 200 ms. Repeat mode 2 is Animation.REVERSE.
        int distance = 30;
        TranslateAnimation shakeAnim1 = new TranslateAnimation(0, 0.0f,
                0, 0.0f - distance, 0, 0.0f, 0, 0.0f);
        shakeAnim1.setStartOffset(0);
        shakeAnim1.setDuration(50);
        shakeAnim1.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation shakeAnim2 = new TranslateAnimation(0, -distance,
                0, distance, 0, 0.0f, 0, 0.0f);
        shakeAnim2.setStartOffset(50);
        shakeAnim2.setDuration(100);
        shakeAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        TranslateAnimation shakeAnim3 = new TranslateAnimation(0, distance,
                0, 0.0f, 0, 0.0f, 0, 0.0f);
        shakeAnim3.setStartOffset(150);
        shakeAnim3.setDuration(50);
        shakeAnim3.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setRepeatCount(2);
        animationSet.setRepeatMode(2);
        animationSet.addAnimation(shakeAnim1);
        animationSet.addAnimation(shakeAnim2);
        animationSet.addAnimation(shakeAnim3);
        view.startAnimation(animationSet);
    }

    public static void savePassword(String password) {
        // Stored under the same key that getPassword and hasPassword read.
        DefaultPrefManager.sInstance.putString("hide_apps_lock_password", password);
    }

    public static void saveHiddenApps(List<ComponentKey> componentKeys) {
        // Replaces the stored set with each key's toString form, so equal keys collapse. isHidden
        // and getHiddenComponents depend on this same string form.
        Set<String> appStrings = new HashSet<String>();
        Iterator<ComponentKey> iterator = componentKeys.iterator();
        while (iterator.hasNext()) {
            appStrings.add(iterator.next().toString());
        }
        DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", appStrings);
    }

    public static void setFingerprintState(boolean enabled) {
        // Stores 2 for enabled and 1 for disabled. An unset value reads as 0, which
        // isFingerprintEnabled treats as off, but initSwitchDefault treats it unlike 1.
        DefaultPrefManager.sInstance.putIntWithCommit("hideapps_lock_use_fingerprint_state", enabled ? 2 : 1);
    }

    public static boolean shouldShowGuide() {
        // Returns true only while the switch is on: in state 1 until a show time is recorded, or
        // in state 2 once that time is more than three days old. States 0 and 3 never show.
        if (!isHideAppsEnabled()) return false;
        int i = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
        if (i == 1) return DefaultPrefManager.sInstance.getHideAppsGuideShowTime() == 0L;
        return i == 2 ? isGuideTimeExpired() : false;
    }

    public static boolean isHidden(ComponentKey componentKey) {
        // Reads the stored set fresh from preferences on every call and matches by the key's
        // string form.
        return getHiddenAppKeys().contains(componentKey.toString());
    }

    public static void updateGuideState() {
        // Advances the guide state. State 0 becomes 1. In state 1 the first call records the
        // current time, and a later call more than three days after it moves to 2. State 2 with no
        // recorded time is disabled. Nothing changes while the switch is off or in state 3.
        int i = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
        if (!isHideAppsEnabled() || (i == 3)) return;
        if (i == 0) {
            setGuideStatePending();
        } else if (i == 1) {
            if (DefaultPrefManager.sInstance.getHideAppsGuideShowTime() == 0L) {
                DefaultPrefManager.sInstance.setHideAppsGuideShowTime(System.currentTimeMillis());
            }

            if (isGuideTimeExpired()) {
                setGuideStateTimed();
            }
        } else if ((i == 2) && (DefaultPrefManager.sInstance.getHideAppsGuideShowTime() == 0L)) {
            disableGuide();
        }
    }

    public static void removeHiddenItems(List<AppInfo> apps) {
        // Iterates over a copy so that removing from apps inside the loop does not break the
        // iterator. Each remove drops the first element equal to appInfo.
        List localList = new ArrayList(apps);
        Iterator iterator = localList.iterator();
        while (true) {
            if (!iterator.hasNext()) return;
            AppInfo appInfo = (AppInfo) iterator.next();
            if (appInfo.hidden) apps.remove(appInfo);
        }
    }

    public static void setHideAppsSwitch(boolean enabled) {
        DefaultPrefManager.sInstance.putBoolean("hide_apps_switch", enabled);
    }

    public static List<AppInfo> filterHidden(List<AppInfo> apps) {
        // Returns a new list of the hidden entries in their original order and leaves apps
        // unchanged.
        List hiddenApps = new ArrayList();
        List localList = new ArrayList(apps);
        Iterator iterator = localList.iterator();
        while (true) {
            if (!iterator.hasNext()) return hiddenApps;
            AppInfo appInfo = (AppInfo) iterator.next();
            if (appInfo.hidden) hiddenApps.add(appInfo);
        }
    }

    public static boolean tryShowGuide() {
        int i = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
        // Only state 0 with the switch on is moved to 1 and returns true. Any other state returns
        // false without writing.
        if (isHideAppsEnabled() && (i <= 0)) if (i == 0) {
            setGuideStatePending();
            return true;
        }

        return false;
    }

    public static void disableGuide() {
        // State 3 is final: updateGuideState, tryShowGuide and shouldShowGuide all leave it alone.
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 3);
    }

    public static boolean isFingerprintEnabled() {
        return DefaultPrefManager.sInstance.getInt("hideapps_lock_use_fingerprint_state", 0) == 2;
    }

    public static boolean hasPassword() {
        // Returns false both when no password is stored and when an empty one is stored.
        return !TextUtils.isEmpty(getPassword());
    }

    public static String getPassword() {
        return DefaultPrefManager.sInstance.getString("hide_apps_lock_password", null);
    }

    public static boolean isHideAppsEnabled() {
        // Seeds the switch before reading, so the first read reflects the stored fingerprint state
        // rather than only the default of true.
        initSwitchDefault();
        return DefaultPrefManager.sInstance.getBoolean("hide_apps_switch", true);
    }

    public static Set<String> getHiddenAppKeys() {
        // The empty set passed in is the default when the key is absent.
        return DefaultPrefManager.sInstance.getStringSet("hide_apps", new HashSet());
    }

    public static Set<ComponentKey> getHiddenComponents() {
        HashSet componentKeys = new HashSet();
        // Copies the stored strings before iterating and parses each one back into a ComponentKey
        // with the application instance. Equal keys collapse in the returned set.
        Set allKeys = new HashSet(getHiddenAppKeys());
        Iterator iterator = allKeys.iterator();
        while (true) {
            if (!iterator.hasNext()) return componentKeys;
            componentKeys.add(new ComponentKey(MainApplication.getInstance(), (String)iterator.next()));
        }
    }

    private static void setGuideStatePending() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 1);
    }

    private static void setGuideStateTimed() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 2);
    }

    private static boolean isGuideTimeExpired() {
        long showTime = DefaultPrefManager.sInstance.getHideAppsGuideShowTime();
        // Returns true only if a show time is recorded, it lies in the past, and it is more than
        // three days away. For example, a time four days ago gives 4 > 3, so the result is true.
        if ((showTime != 0L) && (showTime < System.currentTimeMillis())) {
            return Math.abs(TimeUtils2.daysBetween(showTime, System.currentTimeMillis())) > 3;
        }
        return false;
    }

    // Sets the hide-apps switch once, based on the stored fingerprint state.
    private static void initSwitchDefault() {
        if (!DefaultPrefManager.sInstance.containKey("hide_apps_switch")) {
            // Runs only while the switch key is absent. Fingerprint state 1 seeds false, and any
            // other value, including an unset 0, seeds true.
            if (DefaultPrefManager.sInstance.getInt("hideapps_lock_use_fingerprint_state", 0) == 1) {
                setHideAppsSwitch(false);
                return;
            }
            setHideAppsSwitch(true);
        }
    }
}
