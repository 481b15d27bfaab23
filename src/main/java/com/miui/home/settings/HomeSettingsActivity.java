/*
 * Hosts the launcher settings screen and also answers shortcut-creation requests. A normal launch
 * applies the system UI mode, inflates the layout, wires the back button and puts the settings
 * fragment into the content area through a back-stack transaction. It also reports a page view and
 * sets the status bar icon style from the launcher's dark mode. A CREATE_SHORTCUT launch builds a
 * result intent with a name, an icon and an intent aimed at this same component, then finishes
 * without showing UI. A configuration change recreates both this activity and the launcher.
 */
package com.miui.home.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.util.DeviceUtils;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@SuppressLint({"ExportedPreferenceActivity"})
public class HomeSettingsActivity extends HomeWatcherActivity {
    private ImageView backButton;
    boolean pendingFlag;
    private TextView titleView;

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // On non-MIUI systems or on Android M and later the standard helper is used; the legacy helper
    // applies only to MIUI below M.
    private void applyStatusBarMode(boolean light) {
        Window window = getWindow();
        if (!DeviceUtils.isMiuiSystem() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setLightStatusBar(window, light, true);
            return;
        }
        StatusBarHelper.setLightStatusBarLegacy(window, light);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes only when no fragment transaction remains to pop; otherwise the most recent one
        // is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        onStateNotSaved();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The launcher is recreated as well, so both screens pick up the new configuration, such
        // as a night mode change.
        recreate();
        MainApplication.getLauncher().recreate();
    }

    @Override
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the chosen UI mode is already set when the activity is
        // created.
        if (DeviceUtils.supportsSystemUiMode()) {
            SystemUtil.setSystemUiMode(this);
            if (SystemUtil.isFollowSystemUiMode() && SystemUtil.needToChangeColorWhenFollowSystem()) {
                DrawerBackgroundUtils.setSystemNightMode();
            }
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any launch other than a shortcut-creation request, including one with no intent, shows
        // the settings screen.
        if (intent == null || !"android.intent.action.CREATE_SHORTCUT".equals(intent.getAction())) {
            DeviceUtils.setupActivityWindow(this);
            setContentView(R.layout.home_settings_activity);
            this.titleView = (TextView) findViewById(R.id.actionbar_title);
            this.backButton = (ImageView) findViewById(R.id.settings_back);
            this.backButton.setOnClickListener(view -> onBackClicked(view));
            SystemUtil.isLauncherInDarkMode();
            findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
            // Replaces the content with the settings fragment and records the transaction on the
            // back stack; committing allowing state loss means the commit does not fail if
            // instance state was already saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.activity_content, new LauncherSettingsFragment());
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            AnalyticsEvent.create("Page_View").put("page_name", "setting").report();
            // In dark mode the light status bar style is turned off; otherwise it is turned on.
            if (SystemUtil.isLauncherInDarkMode()) {
                applyStatusBarMode(false);
            } else {
                applyStatusBarMode(true);
            }
            return;
        }
        Intent ret = new Intent("android.intent.extra.shortcut.INTENT");
        Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
        shortcutIntent.setComponent(intent.getComponent());
        ret.setComponent(intent.getComponent());
        ret.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        // A device check picks which of two string resources becomes the shortcut's title.
        ret.putExtra("android.intent.extra.shortcut.NAME", DeviceUtils.useHomeScreenTitle() ? getResources().getString(R.string.home_screen) : getResources().getString(R.string.poco_settings_title));
        ret.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.poco_setting_ic));
        // -1 is RESULT_OK, so the caller receives the shortcut description.
        setResult(-1, ret);
        finish();
    }

    @Override
    public void setTitle(int res) {
        // The title view is null until the settings layout is inflated, and in the shortcut path
        // it never is; this overload then ignores the call.
        if (this.titleView != null) {
            this.titleView.setText(res);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }
}
