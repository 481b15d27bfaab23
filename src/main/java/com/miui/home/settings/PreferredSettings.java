/*
 * Lets the user pick which app handles an intent, by default the home screen, and records the
 * choice as the preferred activity through PackageManager. onCreate reads the filter, intent,
 * current package and title from the launching intent. It lists the matching activities that tie
 * with the first result on priority and default flag, and marks the one that resolveActivity
 * currently picks. Tapping a row clears the old package's preferred activities and registers the
 * new component against the full candidate set. preferredPackage is shared by the click handler,
 * the adapter and onBackPressed, which hands it back to the caller as the activity result.
 */
package com.miui.home.settings;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import com.miui.home.R;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PreferredSettings extends ListActivity {

    private ListView listView;
    private IntentFilter intentFilter;
    private String preferredPackage;
    private Intent intent;
    private TextView titleView;
    private ImageView backView;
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
        // Whatever preferredPackage holds at exit, whether filled in by the adapter or by a click,
        // is returned to the caller under this extra with result code 1004.
        Intent intent = new Intent();
        intent.putExtra("current_default_launcher_package_name", this.preferredPackage);
        setResult(1004, intent);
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
        // System UI mode is applied ahead of super.onCreate and setContentView, so it is already
        // in place when the layout is inflated.
        if (LauncherUtils2.isSystemUiModeSupported()) {
            SystemUtil.setSystemUiMode(this);
            if (SystemUtil.isFollowSystemUiMode() && SystemUtil.needToChangeColorWhenFollowSystem()) {
                DrawerBackgroundUtils.setSystemNightMode();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferred_settings_activity);
        LauncherUtils2.setupActivity(this);
        PackageManager pm = getPackageManager();
        intentFilter = getIntent().getParcelableExtra("preferred_app_intent_filter");
        preferredPackage = getIntent().getStringExtra("preferred_app_package_name");
        intent = getIntent().getParcelableExtra("preferred_app_intent");
        labelText = getIntent().getStringExtra("preferred_label");
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backView = (ImageView) findViewById(R.id.settings_back);
        backView.setOnClickListener(this::onBackClicked);
        titleView.setText(this.labelText);
        View view = findViewById(R.id.bottom_line);
        view.setVisibility(View.INVISIBLE);
        // Without a filter extra, both the filter and the query intent default to MAIN with the
        // HOME category, so the screen lists home apps; the intent extra is replaced in that case
        // too.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.MAIN");
            intentFilter.addCategory("android.intent.category.HOME");
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
        }

        // MATCH_ALL asks the platform not to filter the results it returns.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (resolveInfoList != null) {
            int N = resolveInfoList.size();
            if (N > 0) {
                ResolveInfo firstInfo = resolveInfoList.get(0);
                // Example: with priorities 5, 5, 0, 0 and equal default flags, the mismatch at i =
                // 2 removes indices 2 and 3 and N1 drops to 2. Only the first two entries stay.
                int N1 = N + 0;
                // Drop everything from the first entry whose priority or default flag differs from the first one
                for (int i = 1; i < N1; i++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    if (firstInfo.priority != resolveInfo.priority || firstInfo.isDefault != resolveInfo.isDefault) {
                        while (i < N1) {
                            resolveInfoList.remove(i);
                            N1--;
                        }
                    }
                }
            }

        }
        // Flag 0 resolves the intent the way the platform would launch it; the adapter checks the
        // row that is the same activity as this result.
        ResolveInfo preferredActivity = pm.resolveActivity(intent, 0);
        PreferredAppAdapter appAdapter = new PreferredAppAdapter(this, resolveInfoList, preferredActivity);
        setListAdapter(appAdapter);
        if (SystemUtil.isLauncherInDarkMode()) {
            setLightStatusBar(false);
        } else {
            setLightStatusBar(true);
        }
    }

    /**
     * darkIcon true requests dark status bar icons; onCreate passes true unless the launcher is in
     * dark mode. When isMiui() holds and the SDK is below M, setMiuiStatusBarDarkMode is used and
     * the general helper is skipped.
     */
    private void setLightStatusBar(boolean darkIcon) {
        Window window = getWindow();
        if (LauncherUtils2.isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarHelper.setMiuiStatusBarDarkMode(window, darkIcon);
            return;
        }
        StatusBarHelper.setStatusBarDarkMode(window, darkIcon, true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        PreferredAppAdapter appAdapter = (PreferredAppAdapter) getListAdapter();
        ResolveInfo info = appAdapter.getInfo(position);
        // Tapping the row that is already checked changes nothing and writes no preference.
        if (isSameActivity(info, appAdapter.checkedInfo)) {
            return;
        }
        appAdapter = (PreferredAppAdapter) getListAdapter();
        PackageManager pm = getPackageManager();
        // The candidates are queried again, without the priority trimming done in onCreate, so the
        // preferred activity is registered against every matching component.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        int len = resolveInfoList.size();
        ComponentName[] set = new ComponentName[len];
        int bestMatch = 0;
        for (int i = 0; i < len; i++) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            set[i] = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            // bestMatch keeps the highest match value among the candidates. With match values 3
            // and 5 it ends at 5, which addPreferredActivity takes as the match level.
            if (resolveInfo.match > bestMatch) {
                bestMatch = resolveInfo.match;
            }
        }
        if (!TextUtils.isEmpty(preferredPackage)) {
            // The previous package's preferred activities are cleared first, so the former choice
            // is removed before the new one is stored.
            pm.clearPackagePreferredActivities(preferredPackage);
        }
        if (info != null) {
            IntentFilter filter = new IntentFilter(intentFilter);
            // The stored filter is a copy of intentFilter with the DEFAULT and BROWSABLE
            // categories added; the intentFilter field itself is left unchanged.
            filter.addCategory("android.intent.category.DEFAULT");
            filter.addCategory("android.intent.category.BROWSABLE");
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            pm.addPreferredActivity(filter, bestMatch, set, cn);
        } else {
            // With no row info, the check falls back to whatever the platform currently resolves.
            info = pm.resolveActivity(intent, 0);
        }
        // preferredPackage and the checked row are updated together, and notifyDataSetChanged
        // rebinds the rows against the new choice.
        preferredPackage = info.activityInfo.packageName;
        appAdapter.checkedInfo = info;
        appAdapter.notifyDataSetChanged();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            // The home button runs the same back path as the arrow and reports the item, but
            // returns false rather than marking the event consumed.
            return false;
        } else {
            boolean handled = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return handled;
        }
    }

    static boolean isSameActivity(ResolveInfo ri1, ResolveInfo ri2) {
        // Two infos count as the same activity when both are non-null and their activity class
        // names and process names are equal; a null on either side is never a match.
        return ri1 != null && ri2 != null && Objects.equals(ri1.activityInfo.name, ri2.activityInfo.name) && Objects.equals(ri1.activityInfo.processName, ri2.activityInfo.processName);
    }

    /**
     * Binds the trimmed ResolveInfo list to radio-style rows and tracks the checked entry in
     * checkedInfo, which the activity reads and replaces on each click.
     */
    final class PreferredAppAdapter extends BaseAdapter {
        private final Context context;
        private final List<ResolveInfo> items;
        private final LayoutInflater inflater;
        private final PackageManager packageManager;
        ResolveInfo checkedInfo;

        public PreferredAppAdapter(Context context, List<ResolveInfo> items, ResolveInfo checkedInfo) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            this.checkedInfo = checkedInfo;
            if (items.size() > 1) {
                // Collections.sort reorders the caller's list in place by display label, so the
                // positions onListItemClick receives refer to this sorted order.
                Collections.sort(items, new ResolveInfo.DisplayNameComparator(this.packageManager));
            }

            this.items = items;
        }

        public final ResolveInfo getInfo(int position) {
            return items.get(position);
        }

        public final int getCount() {
            return items.size();
        }

        public final Object getItem(int position) {
            return this.getInfo(position);
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        public final View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.preferred_application_list_item, viewGroup, false);
            }

            ResolveInfo resolveInfo = this.getInfo(position);
            CheckedTextView radioButton = (CheckedTextView) view.findViewById(R.id.radioButton);
            boolean checked = PreferredSettings.isSameActivity(resolveInfo, checkedInfo);
            radioButton.setChecked(checked);
            if (checked) {
                // If the caller passed no package, the first bind of the checked row fills
                // preferredPackage, so onBackPressed returns a package even when the user taps
                // nothing.
                if (TextUtils.isEmpty(preferredPackage)) {
                    preferredPackage = resolveInfo.activityInfo.packageName;
                }
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            Drawable drawable = resolveInfo.activityInfo.loadIcon(this.packageManager);
            icon.setImageDrawable(drawable);
            CheckedTextView name = (CheckedTextView) view.findViewById(R.id.name);
            name.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(this.packageManager));
            // The name mirrors the radio button's checked state so the label and the button agree.
            name.setChecked(radioButton.isChecked());
            return view;
        }
    }
}
