/*
 * Shows the home screen settings and sends each change either to DefaultPrefManager or to per-user
 * MIUI settings. onCreate inflates the preferences, then removes or configures the assistant
 * entries depending on whether the system is MIUI and on LauncherFlags, and removes the recents
 * section outside MIUI. On MIUI it reads systemui's package metadata on an io thread and, on the
 * main thread, adds a recents recommendation checkbox if supported. The subscription is disposed
 * in onDestroy, and onResume refreshes the title and the assistant summary.
 */
package com.miui.home.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.mi.android.globallaunches.commonlib.ui.widget.MiuiCheckBoxPreference;
import com.mi.android.globallaunches.commonlib.ui.widget.PreferenceCategoryWithTitle;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.widget.NeedConfirmMiuiCheckBoxPreference;
import com.miui.launcher.utils.MiuiSettingsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomeScreenSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG2 = "c";

    private CheckBoxPreference autoFillEmptyPref;
    private CheckBoxPreference lockScreenCellsPref;
    private Preference switchAssistantPref;
    private CheckBoxPreference showMemInfoPref;
    private NeedConfirmMiuiCheckBoxPreference addNewAppsPref;
    private NeedConfirmMiuiCheckBoxPreference personalAssistantPref;
    /**
     * Built in onCreate and started on every click of the switch-assistant entry.
     */
    private Intent switchAssistantIntent = new Intent();

    private PreferenceScreen screen;
    private PreferenceCategoryWithTitle recentsCategory;
    private MiuiCheckBoxPreference recentRecommendPref;
    /**
     * Holds the recents-recommend support query so onDestroy can cancel it.
     */
    private Disposable loadSubscription;

    private void queryRecentRecommendSupport(ObservableEmitter<Boolean> emitter) {
        PackageInfo packageInfo = null;
        try {
            // Any lookup failure leaves packageInfo null, which ends as "not supported".
            packageInfo = this.getActivity().getPackageManager().getPackageInfo("com.android.systemui", 128);
        } catch (Exception e) {
            "isSupportRecentRecommend: getPackageInfo error.".concat(String.valueOf(e));
        }

        boolean hasSupported = false;
        // Every link in the chain may be missing; a missing key in the metadata also reads as
        // false.
        if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
            hasSupported = packageInfo.applicationInfo.metaData.getBoolean("SupportRecentsRecommend", false);
        }

        // Emits one value, which addRecentRecommendPref receives on the main thread.
        emitter.onNext(hasSupported);
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }

    private void addRecentRecommendPref(boolean support) {
        // The result arrives asynchronously, so the activity may already be gone; in that case, or
        // without support, nothing is added.
        if (support && this.getActivity() != null) {
            this.recentRecommendPref = new MiuiCheckBoxPreference(this.getActivity());
            this.recentsCategory.addPreference(this.recentRecommendPref);
            this.recentRecommendPref.setTitle(R.string.show_recent_recommend_title);
            this.recentRecommendPref.setOnPreferenceChangeListener(this);
            // The cloud value, true when absent, is passed as the default for the per-user setting
            // read on the next line.
            boolean showRecommend = MiuiSettingsUtils.getCloudDataBoolean(this.getActivity().getContentResolver(), "showRecentsRecommend", "isShow", true);
            this.recentRecommendPref.setChecked(MiuiSettingsUtils.getBooleanFromCurrentUser(this.getActivity().getContentResolver(), "miui_recents_show_recommend", showRecommend));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setDivider(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_screen_settings);
        screen = (PreferenceScreen) findPreference("preference_screen");
        autoFillEmptyPref = (CheckBoxPreference) findPreference("auto_fill_empty_pref");
        lockScreenCellsPref = (CheckBoxPreference) findPreference("lock_screen_cells_pref");
        addNewAppsPref = (NeedConfirmMiuiCheckBoxPreference) findPreference("add_new_app_to_workspace_pref");
        personalAssistantPref = (NeedConfirmMiuiCheckBoxPreference) findPreference("open_personal_assistant_pref");
        switchAssistantPref = findPreference("switch_personal_assistant_pref");
        recentsCategory = (PreferenceCategoryWithTitle) findPreference("recents_config_pref");
        showMemInfoPref = (CheckBoxPreference) findPreference("show_mem_info_pref");
        // Three assistant layouts: MIUI with the assistant switch keeps the switch entry and drops
        // the toggle, MIUI with the Google assistant keeps the toggle under a Google title, and
        // otherwise the switch entry is removed and the toggle stays only if a personal assistant
        // or assistant holder is supported.
        if (LauncherUtils2.isMiuiSystem() && LauncherFlags.assistantSwitchEnabled) {
            switchAssistantPref.setTitle(String.format(getResources().getString(R.string.home_switch_personal_assistant), 1));
            switchAssistantPref.setIntent(
                new Intent("com.miui.home.action.LAUNCHER_PERSONAL_ASSISTANT_SETTING")
            );
            getPreferenceScreen().removePreference(personalAssistantPref);
        } else if (LauncherUtils2.isMiuiSystem() && LauncherFlags.googleAssistantEnabled) {
            getPreferenceScreen().removePreference(switchAssistantPref);
            personalAssistantPref.setTitle(R.string.switch_personal_assistant_google);
            // 不需要关闭提醒弹窗
            personalAssistantPref.setUncheckConfirm(false);
        } else {
            if (!LauncherFlags.isPersonalAssistantSupported() && !LauncherFlags.isAssistantHolderSupported()) {
                screen.removePreference(personalAssistantPref);
            } else {
                // In this layout, turning the assistant off first asks for confirmation using
                // these dialog strings.
                personalAssistantPref.setUncheckConfirm(true);
                NeedConfirmMiuiCheckBoxPreference.ConfirmParams params = new NeedConfirmMiuiCheckBoxPreference.ConfirmParams(
                        R.string.open_personal_assistant_dialog_title,
                        R.string.open_personal_assistant_dialog_desc,
                        R.string.open_personal_assistant_dialog_btn_confirm,
                        R.string.open_personal_assistant_dialog_btn_cancel,
                        1
                );
                personalAssistantPref.initUncheckConfirm(params);
            }
            getPreferenceScreen().removePreference(switchAssistantPref);
        }
        // Outside MIUI the recents section is removed, and unless LauncherUtils2 says to skip it,
        // turning on "add new apps" first asks for confirmation.
        if (!LauncherUtils2.isMiuiSystem()) {
            getPreferenceScreen().removePreference(recentsCategory);
            if (!LauncherUtils2.skipNewAppsConfirm()) {
                addNewAppsPref.needConfirm = true;
                NeedConfirmMiuiCheckBoxPreference.ConfirmParams confirmParams = new NeedConfirmMiuiCheckBoxPreference.ConfirmParams(
                        R.string.newapps_confirm_dialog_title,
                        R.string.newapps_confirm_dialog_content,
                        R.string.newapps_confirm_dialog_ok,
                        R.string.newapps_confirm_dialog_cancel,
                        -1
                );
                addNewAppsPref.initCheckConfirm(confirmParams);
            }
        } else {
            // On MIUI the systemui lookup runs on the io scheduler and its result is handled on
            // the main thread; errors only print a stack trace.
            loadSubscription = Observable.create(this::queryRecentRecommendSupport)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::addRecentRecommendPref, HomeScreenSettingsFragment::logError);
        }
        // The cast needs the host to be HomeSettingsActivity; on MIUI, while its pendingFlag is
        // false, the three layout options stay visible but disabled.
        if (getActivity() != null && LauncherUtils2.isMiuiSystem() && !((HomeSettingsActivity) getActivity()).pendingFlag) {
            autoFillEmptyPref.setEnabled(false);
            lockScreenCellsPref.setEnabled(false);
            addNewAppsPref.setEnabled(false);
        }
        // States are set even on preferences removed above, since the fields still reference them.
        autoFillEmptyPref.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        lockScreenCellsPref.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        addNewAppsPref.setChecked(DefaultPrefManager.sInstance.isAddNewAppsToWorkSpaceSwitchOn());
        personalAssistantPref.setChecked(DefaultPrefManager.sInstance.getPersonalAssistantSwitch());
        // The memory-info option is read and listened to only on MIUI; elsewhere it keeps its
        // inflated state.
        if (LauncherUtils2.isMiuiSystem()) {
            showMemInfoPref.setChecked(com.miui.launcher.utils.MiuiSettingsUtils.getBooleanFromCurrentUser(
                    MainApplication.getCurrentDelegate().getContentResolver(),
                    "miui_recents_show_mem_info",
                    false)
            );
        }
        switchAssistantPref.setSummary(LauncherUtils2.getAssistantSummary());
        autoFillEmptyPref.setOnPreferenceChangeListener(this);
        lockScreenCellsPref.setOnPreferenceChangeListener(this);
        addNewAppsPref.setOnPreferenceChangeListener(this);
        if (LauncherUtils2.isMiuiSystem()) {
            showMemInfoPref.setOnPreferenceChangeListener(this);
        }
        personalAssistantPref.setOnPreferenceChangeListener(this);
        switchAssistantPref.setOnPreferenceClickListener(this);
        // The explicit component plus a label formatted with 1 drive the activity opened by
        // onPreferenceClick.
        switchAssistantIntent.setClassName("com.mi.android.globallaunches", "com.miui.home.settings.SwitchAssistantSettings");
        String string = String.format(getResources().getString(R.string.home_switch_personal_assistant), 1);
        switchAssistantIntent.putExtra("preferred_label", string);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing keeps addRecentRecommendPref from running after the fragment is destroyed.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every branch casts newValue to Boolean; the layout and assistant options go to
        // DefaultPrefManager, while the two recents options write per-user MIUI settings.
        if (preference == autoFillEmptyPref) {
            DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn((Boolean) newValue);
        } else if (preference == lockScreenCellsPref) {
            DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn((Boolean) newValue);
        } else if (preference == addNewAppsPref){
            DefaultPrefManager.sInstance.setAddNewAppsToWorkSpaceSwitchOn((Boolean) newValue);
        } else if (preference == personalAssistantPref) {
            DefaultPrefManager.sInstance.setPersonalAssistantSwitch((Boolean) newValue);
            // Also applies the matching status bar style right away.
            AssistHolderController.getInstance().applyStatusBarStyle(((Boolean) newValue).booleanValue());
        } else if (preference == showMemInfoPref){
            com.miui.launcher.utils.MiuiSettingsUtils.putBooleanToCurrentUser(
                    MainApplication.getCurrentDelegate().getContentResolver(),
                    "miui_recents_show_mem_info",
                    (Boolean) newValue);
        } else if (recentRecommendPref != null && preference == recentRecommendPref) {
            com.miui.launcher.utils.MiuiSettingsUtils.putBooleanToCurrentUser(
                    MainApplication.getCurrentDelegate().getContentResolver(),
                    "miui_recents_show_recommend",
                    (Boolean) newValue);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only switchAssistantPref registers this click listener, so every call opens the
        // switch-assistant activity; returning true marks the click as handled.
        startActivity(switchAssistantIntent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.home_screen);
        }
        // Refreshes the summary on each resume so a choice made in the opened activity shows on
        // return.
        switchAssistantPref.setSummary(LauncherUtils2.getAssistantSummary());
    }
}
