/*
 * Shows the app drawer settings screen and mirrors each option into DefaultPrefManager. onCreate
 * inflates the preferences, seeds their states from DefaultPrefManager and registers this fragment
 * as change and click listener. onPreferenceChange then writes every new checkbox value back. The
 * scroll bar entry is not a checkbox: clicking it builds a two-item list dialog once, whose choice
 * handler stores the mode through ViewUtils and refreshes the entry's summary. The dialog is kept
 * in a field, reused on later clicks and dismissed in onDestroyView.
 */
package com.miui.home.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.miui.home.R;
import com.miui.home.launcher.allapps.throttle.ScrollbarVibrator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public final class AllAppsSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference colorPref;
    private CheckBoxPreference colorAnimPref;
    private Preference letterFastScrollPref;
    private CheckBoxPreference scrollBarVibratorPref;
    private CommonDialog scrollBarDialog;
    private CheckBoxPreference predictAppPref;

    // 判断该选项是否与当前的滚动条模式一致
    private static boolean matchesScrollBarMode(int index) {
        boolean isLetterScrollbarMode = ViewUtils.isLetterFastScrollBar();
        return (isLetterScrollbarMode && index == 0) || (!isLetterScrollbarMode && index == 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        // Drops the default dividers between the preference rows.
        listView.setDivider(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_drawer_settings);
        predictAppPref = (CheckBoxPreference) findPreference("predict_app_pref");
        colorPref = (CheckBoxPreference) findPreference("color_pref");
        letterFastScrollPref = findPreference("drawer_use_letter_fast_scroll");
        scrollBarVibratorPref = (CheckBoxPreference) findPreference("scroll_bar_vibrator_option");
        colorAnimPref = (CheckBoxPreference) findPreference("color_anim_setting");
        // Checked states are set from DefaultPrefManager, so the screen shows the values the
        // launcher reads rather than whatever the preference widgets hold.
        predictAppPref.setChecked(DefaultPrefManager.sInstance.isPredictAppSwitchOn());
        colorPref.setChecked(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        letterFastScrollPref.setSummary(ViewUtils.isLetterFastScrollBar() ? R.string.all_apps_setting_letter_scrollbar : R.string.all_apps_setting_original_scrollbar);
        scrollBarVibratorPref.setChecked(DefaultPrefManager.sInstance.isScrollbarVibratorEnable());
        colorAnimPref.setChecked(DefaultPrefManager.sInstance.isColorGroupAnimOpen());
        // The colour animation option is enabled only while the colour filter switch is on;
        // onPreferenceChange keeps this link whenever the filter is toggled.
        boolean isColor = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        colorAnimPref.setEnabled(isColor);
        predictAppPref.setOnPreferenceChangeListener(this);
        colorPref.setOnPreferenceChangeListener(this);
        letterFastScrollPref.setOnPreferenceClickListener(this);
        scrollBarVibratorPref.setOnPreferenceChangeListener(this);
        colorAnimPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog that is still visible as the view goes away; the field keeps the
        // instance, so a later click shows it again.
        if (scrollBarDialog != null && scrollBarDialog.isShowing()) {
            scrollBarDialog.dismiss();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every branch casts newValue to Boolean, which fits the checkbox preferences registered
        // for changes in onCreate; returning true lets the preference take the new checked value.
        if (preference == predictAppPref) {
            DefaultPrefManager.sInstance.setPredictAppSwitch((Boolean) newValue);
        } else if (preference == colorPref) {
            colorAnimPref.setEnabled((Boolean) newValue);
            DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch((Boolean) newValue);
        } else if (preference == scrollBarVibratorPref) {
            // The chained assignment updates the running ScrollbarVibrator singleton at once and
            // passes the same value to the persisted setting, so both stay equal.
            boolean enabled = ScrollbarVibrator.getInstance().enabled = (Boolean) newValue;
            DefaultPrefManager.sInstance.setScrollbarVibratorEnable(enabled);
        } else if (preference == colorAnimPref) {
            DefaultPrefManager.sInstance.setColorGroupAnimOpen((Boolean) newValue);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "drawer_use_letter_fast_scroll":
                // The dialog is built on the first click only; later clicks skip straight to
                // show() on the cached instance.
                if (scrollBarDialog == null && getActivity() != null) {
                    String[] listModeItems = {getActivity().getString(R.string.all_apps_setting_letter_scrollbar), getActivity().getString(R.string.all_apps_setting_original_scrollbar)};
                    scrollBarDialog = ListDialogHelper.showListDialog(
                            getActivity(), R.string.all_apps_setting_scroll_bar, listModeItems, AllAppsSettingsFragment::matchesScrollBarMode, this::onScrollBarChosen
                    );
                }
                scrollBarDialog.show();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.drawer_settings);
        }
    }

    @SensorsDataInstrumented
    private void onScrollBarChosen(DialogInterface dialog, int which) {
        // which is the tapped list index: 0 selects the letter scroll bar, anything else the
        // original one; e.g. tapping the second item stores false and sets the original-scrollbar
        // summary.
        ViewUtils.setLetterFastScrollBar(which == 0);
        if (letterFastScrollPref != null) {
            int summary = which == 0 ? R.string.all_apps_setting_letter_scrollbar : R.string.all_apps_setting_original_scrollbar;
            letterFastScrollPref.setSummary(summary);
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
