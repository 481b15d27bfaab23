/*
 * Launcher menu panel. Once inflated it wires six rows: two rows open other launcher modes, two
 * toggles store preferences through DefaultPrefManager, a hide-apps toggle goes through
 * HideAppsUtils, and one row opens settings. Clicking a toggle row only flips its checkbox. The
 * checkbox's change listener does the work, and CompoundButton calls it only when the checked
 * state actually changes. Every handler ends by reporting to the analytics helper.
 * updateCheckBoxes re-reads the stored state into all three boxes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.NavigationUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LauncherMenu extends LinearLayout {
    private LinearLayout lockItem;
    private LinearLayout autoFillItem;
    private CheckBox autoFillCheckBox;
    private Context context;
    private LinearLayout defaultScreenItem;
    private CheckBox hideAppsCheckBox;
    private LinearLayout hideAppsItem;
    private Launcher launcher;
    private CheckBox lockCheckBox;
    private LinearLayout moreItem;
    private LinearLayout transEffectItem;
    /**
     * Shared by all six rows. When a row gains accessibility focus and has a description, that
     * description is announced through LauncherUtils2 and the default event is not sent.
     */
    private View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
        private String getDescription(View view) {
            // Called only after the caller checked that the description is not empty, so toString
            // never runs on null.
            return view.getContentDescription().toString();
        }

        @Override
        public final void sendAccessibilityEvent(View view, int eventType) {
            // 32768 is AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
            if (eventType == 32768 && view != null && !TextUtils.isEmpty(view.getContentDescription())) {
                LauncherUtils2.announceForAccessibility(() -> getDescription(view));
                return;
            }
            super.sendAccessibilityEvent(view, eventType);
        }
    };

    class MoreClickListener implements OnClickListener {
        MoreClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            LauncherMenu.this.launcher.setMenuShowing(false);
            NavigationUtils.openSettings(LauncherMenu.this.launcher);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public LauncherMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor casts the context, so inflating with anything but the Launcher
        // activity throws ClassCastException.
        this.launcher = (Launcher) context;
        this.context = context;
    }

    public LauncherMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.launcher = (Launcher) context;
        this.context = context;
    }

    public LauncherMenu(Context context) {
        super(context);
        this.launcher = (Launcher) context;
        this.context = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each looked-up view must exist in the layout, or the listener setup below throws
        // NullPointerException.
        this.transEffectItem = (LinearLayout) findViewById(R.id.menu_trans_effect);
        this.defaultScreenItem = (LinearLayout) findViewById(R.id.menu_default_screen_preview);
        this.autoFillItem = (LinearLayout) findViewById(R.id.menu_auto_fill);
        this.lockItem = (LinearLayout) findViewById(R.id.menu_lock);
        this.hideAppsItem = (LinearLayout) findViewById(R.id.menu_hide_apps);
        this.moreItem = (LinearLayout) findViewById(R.id.menu_more);
        this.autoFillCheckBox = (CheckBox) findViewById(R.id.auto_fill_sliding_button);
        this.hideAppsCheckBox = (CheckBox) findViewById(R.id.hide_apps_sliding_button);
        this.lockCheckBox = (CheckBox) findViewById(R.id.lock_sliding_button);
        this.transEffectItem.setOnClickListener(new TransEffectClickListener());
        this.defaultScreenItem.setOnClickListener(new DefaultScreenClickListener());
        this.autoFillItem.setOnClickListener(new AutoFillClickListener());
        this.lockItem.setOnClickListener(new LockClickListener());
        // Listeners are attached before the boxes are seeded, so seeding a value that differs from
        // the layout's default runs the matching listener.
        this.lockCheckBox.setOnCheckedChangeListener(new LockCheckedListener());
        this.autoFillCheckBox.setOnCheckedChangeListener(new AutoFillCheckedListener());
        this.hideAppsItem.setOnClickListener(new HideAppsClickListener());
        this.hideAppsCheckBox.setOnCheckedChangeListener(new HideAppsCheckedListener());
        // Two boxes are seeded at inflate. The hide-apps box gets its stored state from
        // updateCheckBoxes.
        this.autoFillCheckBox.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        this.lockCheckBox.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        this.moreItem.setOnClickListener(new MoreClickListener());
        this.transEffectItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.defaultScreenItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.autoFillItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.lockItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.hideAppsItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.moreItem.setAccessibilityDelegate(this.accessibilityDelegate);
    }

    class HideAppsCheckedListener implements CompoundButton.OnCheckedChangeListener {
        HideAppsCheckedListener() {
        }

        @SensorsDataInstrumented
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Acts only when the box disagrees with the stored switch, so setting the box to the
            // stored value changes nothing.
            if (isChecked != HideAppsUtils.isHideAppsEnabled()) {
                if (isChecked) {
                    // Turning on enables the switch. If tryShowGuide returns true, the launcher
                    // moves to state 7 and opens the apps view.
                    HideAppsUtils.setHideAppsSwitch(true);
                    if (HideAppsUtils.tryShowGuide()) {
                        LauncherMenu.this.launcher.switchToState(7);
                        LauncherMenu.this.launcher.showAppsView(true, false);
                    }
                } else if (HideAppsUtils.isHideAppsEnabled()) {
                    // Turning off with a password set does not clear the switch here. It calls
                    // closeHideAppsView(false) instead.
                    if (HideAppsUtils.hasPassword()) {
                        LauncherMenu.this.launcher.closeHideAppsView(false);
                    } else {
                        HideAppsUtils.setHideAppsSwitch(false);
                    }
                }
            }
            // Tracking runs on every change, including changes made from code.
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    }

    class TransEffectClickListener implements OnClickListener {
        TransEffectClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            LauncherMenu.this.launcher.setMenuShowing(false);
            LauncherMenu.this.launcher.switchToState(13);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class DefaultScreenClickListener implements OnClickListener {
        DefaultScreenClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            LauncherMenu.this.launcher.setMenuShowing(false);
            LauncherMenu.this.launcher.setDefaultPreviewShowing(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class AutoFillClickListener implements OnClickListener {
        AutoFillClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            // Flipping the box runs AutoFillCheckedListener, which stores the new value.
            LauncherMenu.this.autoFillCheckBox.setChecked(!LauncherMenu.this.autoFillCheckBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class LockClickListener implements OnClickListener {
        LockClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            // Flipping the box runs LockCheckedListener, which stores the new value.
            LauncherMenu.this.lockCheckBox.setChecked(!LauncherMenu.this.lockCheckBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class LockCheckedListener implements CompoundButton.OnCheckedChangeListener {
        LockCheckedListener() {
        }

        @SensorsDataInstrumented
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Stores the value directly on each real change of the box.
            DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    }

    class AutoFillCheckedListener implements CompoundButton.OnCheckedChangeListener {
        AutoFillCheckedListener() {
        }

        @SensorsDataInstrumented
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    }

    class HideAppsClickListener implements OnClickListener {
        HideAppsClickListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View v) {
            // Flipping the box runs HideAppsCheckedListener. That listener may leave the stored
            // switch unchanged, and updateCheckBoxes later resets the box from the stored switch.
            LauncherMenu.this.hideAppsCheckBox.setChecked(!LauncherMenu.this.hideAppsCheckBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Each box whose state changes fires its listener. For the two preferences this stores the
     * value already held. For hide apps the values match, so only tracking runs.
     */
    public final void updateCheckBoxes() {
        this.autoFillCheckBox.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        this.lockCheckBox.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        this.hideAppsCheckBox.setChecked(HideAppsUtils.isHideAppsEnabled());
    }
}
