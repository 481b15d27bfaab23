/*
 * Lets the user choose the launcher's personal assistant from three fixed options:
 * personal_assistant_app_vault, personal_assistant_google or personal_assistant_none. onCreate
 * reads the stored choice, maps it onto one of those options and hands it to AssistantAdapter as
 * the checked row. A tap on a different row writes the choice to system settings, updates the
 * launcher preference and the status-bar style, and then redraws the list. Options are compared by
 * key string, since onCreate and the adapter build separate AssistantOption instances.
 */
package com.miui.home.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.R;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwitchAssistantSettings extends ListActivity {

    // When set, the selected assistant is not written to system settings
    private static boolean isPaInternal = new File("/data/system/pa_internal").exists() ||
            new File(Environment.getExternalStorageDirectory().getPath() + "/pa_internal").exists();


    private TextView titleView;
    private ImageView backView;
    private ListView listView;
    private String selectedAssistant;
    private String labelText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextUtils.wrapContext(newBase));
    }

    public ListView getListView() {
        return this.listView;
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes; this screen sets no activity result.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here closes the screen instead of rebuilding it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so the mode is set before the layout
        // is inflated.
        if (LauncherUtils2.isSystemUiModeSupported()) {
            SystemUtil.setSystemUiMode(this);
            if (SystemUtil.isFollowSystemUiMode() && SystemUtil.needToChangeColorWhenFollowSystem()) {
                DrawerBackgroundUtils.setSystemNightMode();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferred_settings_activity);
        LauncherUtils2.setupActivity(this);
        labelText = getIntent().getStringExtra("preferred_label");
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backView = (ImageView) findViewById(R.id.settings_back);
        backView.setOnClickListener(this::onBackClicked);
        titleView.setText(labelText);
        View view = findViewById(R.id.bottom_line);
        view.setVisibility(View.INVISIBLE);
        selectedAssistant = LauncherUtils2.getPersonalAssistant();
        // A null value becomes the empty string because a switch on a null String throws
        // NullPointerException.
        if (selectedAssistant == null) {
            selectedAssistant = "";
        }
        AssistantOption selectedOption;
        // Only the none and personal_assistant_google keys map to themselves. Any other stored
        // value, including the empty string, checks the personal_assistant_app_vault row.
        switch (selectedAssistant) {
            case "personal_assistant_none":
                selectedOption = new AssistantOption("personal_assistant_none");
                break;
            case "personal_assistant_google":
                selectedOption = new AssistantOption("personal_assistant_google");
                break;
            default:
                selectedOption = new AssistantOption("personal_assistant_app_vault");
                break;
        }
        AssistantAdapter assistantAdapter = new AssistantAdapter(this, selectedOption);
        setListAdapter(assistantAdapter);
        // Dark launcher mode gets light status bar icons; any other mode gets dark ones.
        if (SystemUtil.isLauncherInDarkMode()) {
            setLightStatusBar(false);
        } else {
            setLightStatusBar(true);
        }
    }

    private void setLightStatusBar(boolean darkIcon) {
        Window window = getWindow();
        // When isMiui() holds and the SDK is below M, setMiuiStatusBarDarkMode is used and the
        // general helper is skipped.
        if (LauncherUtils2.isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarHelper.setMiuiStatusBarDarkMode(window, darkIcon);
            return;
        }
        StatusBarHelper.setStatusBarDarkMode(window, darkIcon, true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AssistantAdapter adapter = (AssistantAdapter) getListAdapter();
        AssistantOption item = adapter.getOption(position);
        // Re-selecting the checked option returns early, so no settings are written.
        if (isSameOption(item, adapter.selected)) {
            return;
        }
        try {
            // isPaInternal is computed once, when the class loads, from the two marker files; when
            // it is set, null is written here in place of the chosen key.
            Settings.System.putString(getContentResolver(),
                    "switch_personal_assistant", isPaInternal ? null : item.key);
            // The open flag is true for every option except none, so choosing
            // personal_assistant_none writes false here and passes false to the two calls below.
            MiuiSettings.System.putBoolean(getContentResolver(),
                    "open_personal_assistant", !"personal_assistant_none".equals(item.key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DefaultPrefManager.sInstance.setPersonalAssistantSwitch(!"personal_assistant_none".equals(item.key));
        AssistHolderController.getInstance().applyStatusBarStyle(!"personal_assistant_none".equals(item.key));
        // Storing the tapped option and calling notifyDataSetChanged rebinds every row against the
        // new selection.
        adapter.selected = item;
        adapter.notifyDataSetChanged();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return false;
        } else {
            boolean handled = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return handled;
        }
    }

    static boolean isSameOption(AssistantOption item1, AssistantOption item2) {
        // Options match by key through TextUtils.equals; a null option on either side never
        // matches.
        return item1 != null && item2 != null && TextUtils.equals(item1.key, item2.key);
    }

    /**
     * Holds only an assistant key; isSameOption treats two instances with the same key as the same
     * option, regardless of identity.
     */
    final class AssistantOption {
        String key;

        AssistantOption(String key) {
            this.key = key;
        }
    }

    /**
     * Serves a fixed list of three options and keeps the checked one in selected, which
     * onListItemClick reads and replaces.
     */
    final class AssistantAdapter extends BaseAdapter {
        private final List<AssistantOption> options;
        private final Context context;
        private final LayoutInflater inflater;
        AssistantOption selected;

        AssistantAdapter(Context context, AssistantOption selected) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            options = new ArrayList<>();
            this.selected = selected;
            // Row order is fixed here: position 0 is the app vault, 1 is personal_assistant_google
            // and 2 is none.
            options.add(new AssistantOption("personal_assistant_app_vault"));
            options.add(new AssistantOption("personal_assistant_google"));
            options.add(new AssistantOption("personal_assistant_none"));
        }

        public final AssistantOption getOption(int position) {
            return options.get(position);
        }

        public final int getCount() {
            return options.size();
        }

        public final Object getItem(int position) {
            return this.getOption(position);
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        public final View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, so the icon, padding, text and checked state are all set again on
            // every bind.
            if (view == null) {
                view = inflater.inflate(R.layout.preferred_application_list_item, viewGroup, false);
            }
            AssistantOption item = getOption(position);
            CheckedTextView radioButton = view.findViewById(R.id.radioButton);
            boolean checked = isSameOption(item, selected);
            radioButton.setChecked(checked);
            if (checked) {
                // When the stored value was empty, the checked row is the app vault row, and its
                // first bind fills selectedAssistant with that key.
                if (TextUtils.isEmpty(selectedAssistant)) {
                    selectedAssistant = item.key;
                }
            }
            ImageView icon = view.findViewById(R.id.icon);
            switch (item.key) {
                case "personal_assistant_app_vault":
                    icon.setImageResource(R.drawable.icon_mi_app_vault);
                    break;

                case "personal_assistant_google":
                    icon.setImageResource(R.drawable.icon_google_discover);
                    break;

                case "personal_assistant_none":
                    // The none icon has light and dark variants, chosen by the launcher's mode at
                    // bind time.
                    if (SystemUtil.isLauncherInLightMode()) {
                        icon.setImageResource(R.drawable.icon_assistant_none);
                    } else {
                        icon.setImageResource(R.drawable.icon_assistant_none_dark);
                    }
                    break;
                default:
                    icon.setImageResource(R.drawable.icon_mi_app_vault);
                    break;
            }

            // Only the none icon gets 12dp padding on each side. Other rows reset their padding to
            // zero because a recycled view may still carry that padding.
            if (TextUtils.equals("personal_assistant_none", item.key)) {
                int padding = DensityUtils.dpToPx(12f);
                icon.setPadding(padding, padding, padding, padding);
            } else {
                icon.setPadding(0, 0, 0, 0);
            }

            CheckedTextView name = view.findViewById(R.id.name);
            // Any unrecognized key falls back to the app vault label, matching the icon fallback
            // above.
            switch (item.key) {
                case "personal_assistant_app_vault":
                    name.setText(R.string.switch_personal_assistant_app_vault);
                    break;
                case "personal_assistant_google":
                    name.setText(R.string.switch_personal_assistant_google);
                    break;
                case "personal_assistant_none":
                    name.setText(R.string.switch_personal_assistant_none);
                    break;
                default:
                    name.setText(R.string.switch_personal_assistant_app_vault);
                    break;
            }
            name.setChecked(radioButton.isChecked());
            return view;
        }
    }
}
