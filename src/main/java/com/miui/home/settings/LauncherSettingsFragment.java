/*
 * Builds the launcher's top-level settings list from a preference XML resource, removes entries
 * whose feature or remote config is off, and fills in current values. Clicks and toggles are
 * routed to stored preferences, to sub-screens swapped into the activity's content area, or to
 * system screens for permissions and the default-home choice. Work that must wait until the user
 * comes back from another screen is queued in a runnable list, which onResume drains. The
 * default-home entry has two paths: the global variant launches a preferred-app screen and reads
 * its result in onActivityResult, while the others observe a reactive is-default stream. Lock
 * modes that need device-admin or write-settings rights go through startActivityForResult with
 * request codes 1 and 2.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.ui.widget.PreferenceCategoryWithTitle;
import com.mi.android.globallaunches.commonlib.ui.widget.PreferenceWithTips;
import com.mi.android.globallaunches.commonlib.util.IntentUtils;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchPrivacyGuideDialog;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.gadget.LockReceiver;
import com.miui.home.launcher.guide.NotificationGuideHelper;
import com.miui.home.launcher.util.FeatureUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.background.DrawerBackgroundFragment;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.customize.IconCustomizeFragment;
import com.miui.home.settings.iconpack.IconPackFragment;
import com.miui.home.settings.iconpack.PackageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class LauncherSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "f";

    /**
     * Read once in onCreate; replaceFragment clears the stored tip when the user opens any
     * sub-screen.
     */
    private boolean mShowCustomCategoryTip;
    private CheckBoxPreference mSearchOnEnterDrawerPref;
    private Preference mDefaultLauncherPref;
    private Preference mSystemSettingsPref;
    private Preference mDrawerSettingsPref;
    private Preference mHomeScreenSettingsPref;
    private PreferenceWithTips mNotificationBadgesPref;
    private CheckBoxPreference mHideIconPref;
    private CheckBoxPreference mGestureControlCheckPref;
    private PreferenceWithTips mManagerGroupPref;

    /**
     * Titles, summaries and values form parallel arrays indexed by lock mode 0, 1 and 2.
     */
    private String[] mLockModeTitles;
    private String[] mLockModeSummaries;
    private int[] mLockModeValues;
    private CommonDialog mBadgeDialog;
    private String mFragmentTitle;
    /**
     * Actions queued before leaving for another screen; onResume runs them in order and then
     * empties the list.
     */
    private ArrayList<Runnable> mPendingActions = new ArrayList<>();
    /**
     * Subscription to the launcher's is-default stream; disposed before resubscribing and in
     * onDestroy.
     */
    private Disposable mLauncherSubscription;
    private PreferenceCategoryWithTitle mPersonalizationCategory;
    private PreferenceCategoryWithTitle mAdditionalSettingsCategory;
    private Preference mIconPackPref;
    private Preference mIconCustomizeLayoutPref;
    private Preference mDrawerBackgroundPref;
    private Preference mAboutPref;
    private PackageManager mPackageManager;
    private Preference mGestureControlTapPref;
    private CheckBoxPreference mGestureControlGamePref;
    private CheckBoxPreference mGestureControlRecommendPref;
    private Intent mLauncherIntent;
    /**
     * Filled only in the global variant; its package extra is updated whenever a new default home
     * is learned.
     */
    private Intent mPreferredAppIntent = new Intent();
    /**
     * Keeps the game-flow toggle in step with the drawer grouping switch. When the
     * all_apps_group_apps_switch key changes, the toggle is enabled only if the drawer is in
     * category mode. Registered at the end of onCreate and unregistered in onDestroy.
     */
    private PrefChangeNotifier prefChangeListener = new PrefChangeNotifier(null) {
        @Override
        public final void onPrefChanged(String key) {
            if (TextUtils.equals(key, "all_apps_group_apps_switch")) {
                mGestureControlGamePref.setEnabled(DefaultPrefManager.sInstance.isAllAppsModeCategory());
            }
        }
    };

    /**
     * Returns an empty summary when no activity is attached or notification-listener access is
     * off, so the badge entry shows no style until access is granted. Otherwise it returns the
     * label of the stored style.
     */
    private String getBadgeSummary() {
        String summary = "";
        if (getActivity() != null && PermissionUtils.isNotificationListenerEnabled(getActivity())) {
            if (NotificationBadgeHelper.isCircleBadgeMode()) {
                summary = getString(R.string.circle_badge);
            } else {
                summary = getString(R.string.number_badge);
            }
        }
        return summary;
    }

    /**
     * Stores the mode and mirrors it in the tap entry's summary. The mode doubles as an index into
     * mLockModeTitles, so it must be 0, 1 or 2.
     */
    private void applyLockMode(int lockMode) {
        DefaultPrefManager.sInstance.setLockScreenMode(lockMode);
        mGestureControlTapPref.setSummary(mLockModeTitles[lockMode]);
    }

    /**
     * Handles a pick in the lock-mode dialog, where id is the row index mapped through
     * mLockModeValues. Mode 0 is stored at once. Mode 1 needs this app to be an active device
     * admin for LockReceiver, and mode 2 needs the write-settings grant. When that right is
     * missing, the matching system screen is opened with request code 1 or 2, and the mode is
     * stored later in onActivityResult only if the grant came through.
     */
    @SensorsDataInstrumented
    private void onLockModeSelected(DialogInterface dialog, int id) {
        switch (mLockModeValues[id]) {
            case 0:
                applyLockMode(0);
                break;
            case 1:
                if (!isDeviceAdminActive()) {
                    ComponentName cn = new ComponentName(getActivity(), LockReceiver.class);
                    Intent mAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    mAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
                    startActivityForResult(mAdminIntent, 1);
                } else {
                    applyLockMode(1);
                }
                break;
            case 2:
                if (!canWriteSettings()) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, 2);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    applyLockMode(2);
                }
                break;

            default:
                break;
        }
        // Reports the dialog click to the analytics tracker, whichever branch ran above.
        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
    }

    /**
     * Tolerates null: a missing or already disposed subscription is left alone, so calling it
     * twice is harmless.
     */
    private static void disposeSubscription(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Receives the is-default flag from the launcher state stream. The entry is disabled when the
     * stream emits true and enabled when it emits false.
     */
    private void setDefaultLauncherPrefEnabled(Boolean b) {
        mDefaultLauncherPref.setEnabled(!b);
    }

    /**
     * Enables the launcher-dependent entries only when the given package is the hard-coded
     * launcher package and a live Launcher instance exists. Any other package, an empty string or
     * a null launcher disables them all. When enabled, the game-flow toggle also needs the drawer
     * in category mode. Both branches write the result into the host activity's pendingFlag. Does
     * nothing while the fragment is detached from an activity.
     */
    private void updateLauncherDependentPrefs(String packageName) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Launcher l = LauncherCore.getInstance(activity).launcher;
        boolean enabled;
        if ("com.mi.android.globallaunches".equals(packageName)
                && l != null) {
            enabled = true;
            setActivityFlag(true);
            mPersonalizationCategory.setEnabled(enabled);
            mDrawerSettingsPref.setEnabled(enabled);
            mHideIconPref.setEnabled(enabled);
            mNotificationBadgesPref.setEnabled(enabled);
            mAboutPref.setEnabled(enabled);
            mGestureControlCheckPref.setEnabled(enabled);
            mGestureControlTapPref.setEnabled(enabled);
            mGestureControlGamePref.setEnabled(DefaultPrefManager.sInstance.isAllAppsModeCategory());
        } else {
            enabled = false;
            setActivityFlag(false);
            mPersonalizationCategory.setEnabled(enabled);
            mDrawerSettingsPref.setEnabled(enabled);
            mHideIconPref.setEnabled(enabled);
            mNotificationBadgesPref.setEnabled(enabled);
            mAboutPref.setEnabled(enabled);
            mGestureControlCheckPref.setEnabled(enabled);
            mGestureControlTapPref.setEnabled(enabled);
            mGestureControlGamePref.setEnabled(enabled);
        }
    }

    /**
     * The cast assumes the host is HomeSettingsActivity and throws ClassCastException under any
     * other activity.
     */
    private void setActivityFlag(boolean flag) {
        if (getActivity() == null) {
            return;
        }
        ((HomeSettingsActivity) getActivity()).pendingFlag = flag;
    }

    /**
     * Starts from the not-selected text and replaces it with the app's label only when the package
     * resolves and has a non-empty label. An empty or unknown name throws NameNotFoundException,
     * which is printed, and the default is kept. The package "android" also keeps the default,
     * because resolving the home intent with no default chosen yields the system chooser, which
     * belongs to that package.
     */
    private String getAppLabel(String packageName) {
        String label = MainApplication.getCurrentDelegate().getString(R.string.preferred_app_settings_not_selected);
        try {
            ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, 0);
            CharSequence appLabel = info.loadLabel(mPackageManager);
            if (!TextUtils.isEmpty(appLabel) && !packageName.equals("android")) {
                label = appLabel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Subscribes to the launcher's is-default stream, doing the upstream work on the computation
     * scheduler and delivering results on the main thread, where the preference can be touched.
     * Without a running Launcher no subscription is made, and mLauncherSubscription keeps its
     * previous value.
     */
    private void subscribeLauncherState() {
        Launcher l = MainApplication.getLauncher();
        if (l != null) {
            mLauncherSubscription = l.defaultLauncherHelper.observeIsDefault()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(b -> setDefaultLauncherPrefEnabled(b));
        }
    }

    /**
     * True only when listener access is on and the stored badge mode equals the dialog row, so
     * with access off no row shows as checked.
     */
    private static boolean isBadgeModeSelected(int mode) {
        return PermissionUtils.isNotificationListenerEnabled(LauncherCore.instance.context) &&
                DefaultPrefManager.sInstance.getNotificationBadgeMode() == mode;
    }

    private boolean isDeviceAdminActive() {
        ComponentName cn = new ComponentName(getActivity(), LockReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(cn);
    }

    /**
     * The row id equals the mode number, because mLockModeValues maps each index to itself.
     */
    private static boolean isLockModeSelected(int id) {
        return id == DefaultPrefManager.sInstance.getLockMode();
    }

    /**
     * Needs both the build's write-settings support flag and the user's grant for this package.
     */
    private boolean canWriteSettings() {
        return Utilities.isWriteSettingsSupported() && android.provider.Settings.System.canWrite(getActivity());
    }

    /**
     * Runs on resume after the default-home prompt. The old subscription is disposed before a new
     * one is made, so two streams never drive the entry at once. Skipped in the global variant,
     * which learns the result through onActivityResult instead.
     */
    private void refreshLauncherSubscription() {
        if (!Utilities.isGlobalVersion()) {
            disposeSubscription(mLauncherSubscription);
            subscribeLauncherState();
        }
    }

    /**
     * Re-reads the quick-search switch, which may change while the privacy guide dialog is being
     * handled.
     */
    private void refreshQuickSearchSwitch() {
        mSearchOnEnterDrawerPref.setChecked(BranchSearchManager.sInstance.isQuickSearchSwitchOn());
    }

    /**
     * Does the same back-stacked transaction as the base version, but first clears the
     * custom-category tip for good, both on the entry and in stored preferences, once the user
     * opens any sub-screen.
     */
    @Override
    public final void replaceFragment(Fragment fragment) {
        if (mShowCustomCategoryTip) {
            mManagerGroupPref.setTipsVisible(false);
            DefaultPrefManager.sInstance.hideCustomCategoryTip();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private CheckBoxPreference mBranchOpenPref;

    /**
     * Runs the base styling first and then removes the list divider, so this divider setting wins
     * over the base one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        ListView list = rootView.findViewById(android.R.id.list);
        list.setDivider(null);
    }

    /**
     * Request codes 1 and 2 come from the device-admin and write-settings screens opened by the
     * lock-mode dialog. The grant is checked again instead of trusting resultCode, and the mode is
     * applied only on success. Code 1003 comes from the preferred-app screen: result code 1004
     * with data carrying the chosen package updates the summary, the package extra for the next
     * launch of that screen, and the enabled state of dependent entries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (isDeviceAdminActive()) {
                    Utilities.showToast(getActivity(),
                            R.string.lock_screen_grant_permission_success, Toast.LENGTH_SHORT);
                    applyLockMode(1);
                } else {
                    Utilities.showToast(getActivity(),
                            R.string.lock_screen_grant_permission_failed, Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                if (canWriteSettings()) {
                    Utilities.showToast(getActivity(),
                            R.string.lock_screen_grant_permission_success, Toast.LENGTH_SHORT);
                    applyLockMode(2);
                } else {
                    Utilities.showToast(getActivity(),
                            R.string.lock_screen_grant_permission_failed, Toast.LENGTH_SHORT);
                }
                break;
            default:
                boolean isDefaultChanged = requestCode == 1003
                        && resultCode == 1004
                        && null != data;
                if (isDefaultChanged) {
                    String packageName = data.getStringExtra("current_default_launcher_package_name");
                    mDefaultLauncherPref.setSummary(getAppLabel(packageName));
                    mPreferredAppIntent.putExtra("preferred_app_package_name", packageName);
                    updateLauncherDependentPrefs(packageName);
                }
                break;
        }
    }

    /**
     * Order matters here: preferences must be inflated and looked up before any are removed or
     * filled, and the lock-mode arrays must exist before the tap summary is set. Removed
     * preferences stay referenced by the fields, so later setChecked and listener calls on them
     * still find an object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_settings);
        mPackageManager = MainApplication.getInstance().getPackageManager();

        // Only the global variant builds the preferred-app intent. It carries a MAIN/HOME intent
        // filter, the home intent itself and a title label, and later the current default package.
        if (Utilities.isGlobalVersion()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);

            //for set default launchers
            mLauncherIntent = new Intent(Intent.ACTION_MAIN);
            mLauncherIntent.addCategory(Intent.CATEGORY_HOME);
            mPreferredAppIntent.setClassName("com.mi.android.globallaunches",
                    "com.miui.home.settings.PreferredSettings");
            mPreferredAppIntent.putExtra("preferred_app_intent_filter", intentFilter);
            mPreferredAppIntent.putExtra("preferred_app_intent", mLauncherIntent);

            String label = MainApplication
                    .getCurrentDelegate()
                    .getResources()
                    .getString(R.string.defalut_launcher_title);
            mPreferredAppIntent.putExtra("preferred_label", label);
        }

        // Initialize preferences
        mDefaultLauncherPref = findPreference("setting_default");
        mSystemSettingsPref = findPreference("system_settings");
        mPersonalizationCategory = (PreferenceCategoryWithTitle) findPreference("personalization");
        mIconPackPref = findPreference("icon_pack_pref");
        mIconCustomizeLayoutPref = findPreference("icon_customize_layout");
        mDrawerBackgroundPref = findPreference("drawer_background");
        mAdditionalSettingsCategory = (PreferenceCategoryWithTitle) findPreference("additional_settings");
        mManagerGroupPref = (PreferenceWithTips) findPreference("manager_group_settings");
        mManagerGroupPref.setOnPreferenceClickListener(this);
        mDrawerSettingsPref = findPreference("drawer_settings");
        mHomeScreenSettingsPref = findPreference("home_screen_settings");
        mNotificationBadgesPref = (PreferenceWithTips) findPreference("notification_badges");
        mBranchOpenPref = (CheckBoxPreference) findPreference("branch_open");
        mHideIconPref = (CheckBoxPreference) findPreference("hide_icon");
        mGestureControlTapPref = findPreference("gesture_control_tap");
        mGestureControlCheckPref = (CheckBoxPreference) findPreference("gesture_control_check");
        mGestureControlGamePref = (CheckBoxPreference) findPreference("game_flow");
        mGestureControlRecommendPref = (CheckBoxPreference) findPreference("recommend_in_search");
        mSearchOnEnterDrawerPref = (CheckBoxPreference) findPreference("search_on_enter_drawer");
        mAboutPref = findPreference("about");

        // The global variant has no system-settings shortcut.
        if (Utilities.isGlobalVersion()) {
            getPreferenceScreen().removePreference(mSystemSettingsPref);
        }

        // The badge tip shows only when the stored flag asks for it and listener access is still
        // off.
        if (!Utilities.isNotificationBadgeSupported()) {
            mAdditionalSettingsCategory.removePreference(mNotificationBadgesPref);
        } else {
            mNotificationBadgesPref.setTipsVisible(DefaultPrefManager.sInstance.needShowingNotificationBadgeTips()
                    && getActivity() != null && !PermissionUtils.isNotificationListenerEnabled(getActivity()));
        }
        // At most one lock control remains. With the feature on, the on/off checkbox stays and the
        // tap list goes. With it off, the checkbox goes and the tap list stays only if write
        // settings are supported; feature off and unsupported leaves neither.
        if (!FeatureUtils.isFeatureEnabled()) {
            mAdditionalSettingsCategory.removePreference(mGestureControlCheckPref);
            if (!Utilities.isWriteSettingsSupported()) {
                mAdditionalSettingsCategory.removePreference(mGestureControlTapPref);
            }
        } else {
            mAdditionalSettingsCategory.removePreference(mGestureControlTapPref);
        }
        // Each remaining toggle is shown only while its remote config flag is on.
        if (!BranchSearchManager.sInstance.isBranchRemoteConfigEnabled()) {
            mAdditionalSettingsCategory.removePreference(mBranchOpenPref);
        }
        if (!DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled()) {
            mAdditionalSettingsCategory.removePreference(mGestureControlGamePref);
        }
        if (!CommercialPreference.sInstance.isSearchMaskRecommendConfigEnabled()) {
            mAdditionalSettingsCategory.removePreference(mGestureControlRecommendPref);
        }
        if (!BranchSearchManager.sInstance.isQuickSearchRemoteConfigEnabled()) {
            mAdditionalSettingsCategory.removePreference(mSearchOnEnterDrawerPref);
        }


        mLockModeTitles = new String[]{
                getResources().getString(R.string.lock_mode_off),
                getResources().getString(R.string.lock_mode_instantly),
                getResources().getString(R.string.lock_mode_delay)
        };
        mLockModeSummaries = new String[]{
                getResources().getString(R.string.lock_mode_off_summary),
                getResources().getString(R.string.lock_mode_instantly_summary),
                getResources().getString(R.string.lock_mode_delay_summary)
        };
        // Maps each dialog row index to the lock mode it selects.
        mLockModeValues = new int[]{
                0,
                1,
                2
        };
        // Apply dynamic summary
        mDefaultLauncherPref.setTitle(Utilities.isGlobalVersion() ? R.string.defalut_launcher_title : R.string.setting_default_title);
        // The summary is the label of the stored icon pack package, defaulting to the hard-coded
        // launcher package when none is stored.
        mIconPackPref.setSummary(PackageUtils.getLabel(DefaultPrefManager.sInstance.getString("icon_pack_packagename", "com.mi.android.globallaunches")));

        // Shows the grid size as columns*rows; for example, 5 columns and 6 rows gives "5*6".
        String iconDefSummary = GridUtils.getColumnCount() + "*" + GridUtils.getRowCount();
        mIconCustomizeLayoutPref.setSummary(iconDefSummary);

        mDrawerBackgroundPref.setSummary(DrawerBackgroundUtils.getTitleRes(DefaultPrefManager.sInstance.getDrawerUiMode()));

        mBranchOpenPref.setChecked(BranchSearchManager.sInstance.isBranchSwitchOn());
        mHideIconPref.setChecked(HideAppsUtils.isHideAppsEnabled());
        mNotificationBadgesPref.setSummary(getBadgeSummary());

        // In the global variant, the current default home is resolved from the home intent. A
        // missing or empty package stays "" and is not put into the intent, which leaves the
        // dependent entries disabled and the summary at not-selected. Other variants follow the
        // reactive stream instead and only gate the game-flow toggle on category mode.
        if (Utilities.isGlobalVersion()) {
            ResolveInfo resolveInfo = mPackageManager.resolveActivity(mLauncherIntent, 0);
            String packageName = "";
            if (null != resolveInfo) {
                packageName = resolveInfo.activityInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    packageName = "";
                } else {
                    mPreferredAppIntent.putExtra("preferred_app_package_name", packageName);
                }
            }
            updateLauncherDependentPrefs(packageName);
            String label = getAppLabel(packageName);
            mDefaultLauncherPref.setSummary(label);
        } else {
            subscribeLauncherState();
            mGestureControlGamePref.setEnabled(DefaultPrefManager.sInstance.isAllAppsModeCategory());
        }

        int mode = DefaultPrefManager.sInstance.getLockMode();
        mGestureControlTapPref.setSummary(mLockModeTitles[mode]);
        // Any non-zero mode, instant or delayed, shows the on/off checkbox as checked.
        mGestureControlCheckPref.setChecked(mode != 0);
        mShowCustomCategoryTip = DefaultPrefManager.sInstance.needShowCustomCategoryTip();
        mGestureControlGamePref.setChecked(DefaultPrefManager.sInstance.isGameFlowSwitchOpen());
        mGestureControlRecommendPref.setChecked(CommercialPreference.sInstance.isRecommendInSearchOpen());
        mSearchOnEnterDrawerPref.setChecked(BranchSearchManager.sInstance.isQuickSearchSwitchOn());
        mManagerGroupPref.setTipsVisible(mShowCustomCategoryTip);

        // Set click and change listeners
        mDefaultLauncherPref.setOnPreferenceClickListener(this);
        mSystemSettingsPref.setOnPreferenceClickListener(this);
        mIconPackPref.setOnPreferenceClickListener(this);
        mIconCustomizeLayoutPref.setOnPreferenceClickListener(this);
        mDrawerBackgroundPref.setOnPreferenceClickListener(this);
        mDrawerSettingsPref.setOnPreferenceClickListener(this);
        mHomeScreenSettingsPref.setOnPreferenceClickListener(this);
        mNotificationBadgesPref.setOnPreferenceClickListener(this);
        mAboutPref.setOnPreferenceClickListener(this);

        mGestureControlTapPref.setOnPreferenceClickListener(this);
        mGestureControlCheckPref.setOnPreferenceChangeListener(this);
        mGestureControlGamePref.setOnPreferenceChangeListener(this);
        mGestureControlRecommendPref.setOnPreferenceChangeListener(this);
        mSearchOnEnterDrawerPref.setOnPreferenceChangeListener(this);
        mBranchOpenPref.setOnPreferenceChangeListener(this);
        mHideIconPref.setOnPreferenceChangeListener(this);

        // Applied in onResume, so the title is restored each time the user comes back from a
        // sub-screen.
        mFragmentTitle = getString(Utilities.isGlobalVersion() ? R.string.home_screen : R.string.poco_settings_title);

        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_group_apps_switch", prefChangeListener);
    }

    /**
     * Besides disposing the stream and unregistering the listener, destroying this fragment also
     * finishes the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        disposeSubscription(mLauncherSubscription);
        if (getActivity() != null) {
            getActivity().finish();
        }

        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    /**
     * The badge dialog is built once and reused, and it is dismissed when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBadgeDialog != null && mBadgeDialog.isShowing()) {
            mBadgeDialog.dismiss();
        }
    }

    /**
     * Returning true lets the checkbox take newValue, while false keeps its old state. Unknown
     * keys return false.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "gesture_control_check":
                Boolean value = (Boolean) newValue;
                // Checked maps to mode 1 and unchecked to mode 0.
                int mode = value ? 1 : 0;
                DefaultPrefManager.sInstance.setLockScreenMode(mode);
                break;
            case "hide_icon":
                value = (Boolean) newValue;
                if (getActivity() == null) {
                    return false;
                }

                // When hiding is turned off and a password is set, the switch is left as it is
                // here: the hidden-apps view is closed, this activity finishes and Launcher is
                // started. Without a password the switch is simply cleared. If hiding was already
                // off, nothing is written.
                if (!value) {
                    if (HideAppsUtils.isHideAppsEnabled()) {
                        if (HideAppsUtils.hasPassword()) {
                            Launcher l = LauncherCore.getInstance(getActivity()).launcher;
                            if (l == null) {
                                return false;
                            }

                            l.closeHideAppsView(false);
                            getActivity().finish();
                            Intent intent = new Intent(l, Launcher.class);
                            l.startActivity(intent);
                        } else {
                            HideAppsUtils.setHideAppsSwitch(value);
                        }
                    }
                    break;
                }

                // When hiding is turned on, the switch is set first, and the settings activity
                // finishes if a guide is shown.
                HideAppsUtils.setHideAppsSwitch(value);
                if (HideAppsUtils.tryShowGuide()) {
                    getActivity().finish();
                    break;
                }
                break;
            case "game_flow":
                DefaultPrefManager.sInstance.openGameFlowSwitch((Boolean) newValue);
                break;
            case "recommend_in_search":
                CommercialPreference.sInstance.openRecommendInSearch((Boolean) newValue);
                break;
            case "search_on_enter_drawer":
                BranchSearchManager.sInstance.setQuickSearchSwitchOn((Boolean) newValue);
                break;
            case "branch_open":
                // Turning on before the guide has been shown once in settings opens the privacy
                // guide dialog. The guide is marked as shown right away, so it appears at most
                // once, and a quick-search refresh is queued for onResume. Turning off, or on
                // after the guide, writes the switch directly. The checkbox takes the new value at
                // once, and onConfirmed re-syncs it with the real switch state.
                value = (Boolean) newValue;
                if (value && getActivity() != null
                        && !CommercialPreference.sInstance.hasShowBranchSearchGuideInSetting()) {
                    BranchPrivacyGuideDialog.showGuideDialog(getActivity(), SystemUtil.isLauncherInLightMode(), new BranchPrivacyGuideDialog.Callback() {
                        @Override
                        public void onShown() {
                            AnalyticsEvent.create("Branch_Search_Guide_Show").send();
                        }

                        @Override
                        public void onConfirmed() {
                            mBranchOpenPref.setChecked(BranchSearchManager.sInstance.isBranchSwitchOn());
                        }

                        @Override
                        public void onCancelled() {
                            AnalyticsEvent.create("Branch_Search_Guide_Close").send();
                        }

                        @Override
                        public void onAccepted() {
                            AnalyticsEvent.create("Branch_Search_Guide_Open").send();
                            getActivity();
                            CommercialPreference.sInstance.setBranchSearchGuideOpenClicked();
                            // The switch is turned on and then set from newValue, which in this
                            // branch is always true.
                            if (!BranchSearchManager.sInstance.isBranchSwitchOn()) {
                                BranchSearchManager.sInstance.setBranchSwitchOn(true);
                            }
                            BranchSearchManager.sInstance.setBranchSwitchOn((Boolean) newValue);
                            AnalyticsEvent.create("Branch_Permission_Show").put("type", 1).send();
                        }
                    });
                    Runnable runnable = () -> refreshQuickSearchSwitch();
                    mPendingActions.add(runnable);
                    CommercialPreference.sInstance.setShowBranchSearchGuideInSetting(true);
                } else {
                    BranchSearchManager.sInstance.setBranchSwitchOn(value);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Keys that open a sub-screen only pick the fragment, which is swapped in after the switch;
     * the other keys act directly. Unknown keys return false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Fragment fragment = null;
        switch (preference.getKey()) {
            case "setting_default":
                // The global variant opens the preferred-app screen for request 1003. Other
                // variants ask the launcher to prompt for the default and queue a resubscribe for
                // when this fragment resumes.
                if (Utilities.isGlobalVersion()) {
                    startActivityForResult(mPreferredAppIntent, 1003);
                } else {
                    Launcher launcher = MainApplication.getLauncher();
                    if (launcher != null) {
                        launcher.defaultLauncherHelper.promptSetDefault(9, "", false);
                        Runnable runnable = () -> refreshLauncherSubscription();
                        mPendingActions.add(runnable);
                    }
                }
                break;
            case "system_settings":
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                IntentUtils.startActivitySafely(getActivity(), intent);
                break;
            case "icon_pack_pref":
                fragment = new IconPackFragment();
                break;
            case "drawer_settings":
                fragment = new AllAppsSettingsFragment();
                break;
            case "home_screen_settings":
                fragment = new HomeScreenSettingsFragment();
                break;
            case "icon_customize_layout":
                fragment = new IconCustomizeFragment();
                break;
            case "drawer_background":
                fragment = new DrawerBackgroundFragment();
                break;
            case "manager_group_settings":
                fragment = new CategorySettingsFragment();
                break;
            case "notification_badges":
                // The first click clears the tip for good.
                if (DefaultPrefManager.sInstance.needShowingNotificationBadgeTips()) {
                    DefaultPrefManager.sInstance.setShowingNotificationBadgeTips(false);
                    mNotificationBadgesPref.setTipsVisible(false);
                }

                Context context = getActivity();

                // The dialog is created lazily once per fragment instance, and only with an
                // attached context. Its rows are circle then number, matching badge modes 0 and 1.
                if (mBadgeDialog == null && context != null) {
                    mBadgeDialog = ListDialogHelper.showListDialog(context, R.string.notification_badges,
                            new String[]{context.getString(R.string.circle_badge),
                                    context.getString(R.string.number_badge)},
                            badgeMode -> isBadgeModeSelected(badgeMode), new NotificationBadgeClickListener(context));
                }
                if (mBadgeDialog != null) {
                    mBadgeDialog.show();
                }
                break;
            case "about":
                fragment = new AboutSettingsFragment();
                break;
            case "gesture_control_tap":
                // A new dialog is built on each click, with the stored lock mode as the checked
                // row.
                ListDialogHelper.showListDialogWithSummary(getActivity(), R.string.gesture_tap_lock, mLockModeTitles, mLockModeSummaries,
                        id -> isLockModeSelected(id),
                        (dialog, id) -> onLockModeSelected(dialog, id)).show();
                break;
            default:
                return false;
        }
        if (fragment != null) {
            replaceFragment(fragment);
        }
        return true;
    }

    /**
     * Runs queued actions in insertion order and then empties the list. The size is read again on
     * each pass, so an action queued during the loop also runs before the clear.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(mFragmentTitle);

        if (mPendingActions.size() > 0) {
            for (int i = 0; i < mPendingActions.size(); i++) {
                Runnable action = mPendingActions.get(i);
                action.run();
            }
            mPendingActions.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies a pick from the badge-style dialog, where row 0 is circle (mode 0) and row 1 is
     * number (mode 1).
     */
    final class NotificationBadgeClickListener implements DialogInterface.OnClickListener {
        Context context;

        NotificationBadgeClickListener(Context context) {
            this.context = context;
        }

        @Override
        @SensorsDataInstrumented
        public final void onClick(DialogInterface dialog, int which) {
            int summaryResId = which == 0 ? R.string.circle_badge : R.string.number_badge;
            int mode = which == 0 ? 0 : 1;
            // With listener access on, the mode is written and the summary changed only if the
            // pick differs from the stored mode. Without access, the system listener settings open
            // (context must be an Activity for the cast), a guide toast shows, the choice is
            // stored anyway and a result check is queued for onResume.
            if (PermissionUtils.isNotificationListenerEnabled(context)) {
                if (DefaultPrefManager.sInstance.getNotificationBadgeMode() != mode) {
                    mNotificationBadgesPref.setSummary(summaryResId);
                    DefaultPrefManager.sInstance.setNotificationBadgeMode(which);
                }
            } else {
                PermissionUtils.openNotificationListenerSettings((Activity) context);
                NotificationGuideHelper.showNotificationToast(context);

                DefaultPrefManager.sInstance.setNotificationBadgeMode(which);
                Runnable runnable = () -> notifyAccessResult();
                mPendingActions.add(runnable);
            }

            // Dismissed on both paths; the same dialog instance is shown again on the next click.
            mBadgeDialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }

        /**
         * On return, tells the user whether access was granted and refreshes the summary, which
         * stays empty if it was not.
         */
        private void notifyAccessResult() {
            if (PermissionUtils.isNotificationListenerEnabled(context)) {
                Utilities.showToast(context, R.string.set_notification_access_successfully, Toast.LENGTH_SHORT);
            } else {
                Utilities.showToast(context, R.string.set_notification_access_failed, Toast.LENGTH_SHORT);
            }

            mNotificationBadgesPref.setSummary(getBadgeSummary());
        }
    }

}
