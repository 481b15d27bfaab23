/*
 * Screen for choosing the preferred home app that can show an extra header promoting one specific
 * alternative launcher package. It reads the intent passed in the "preferred_app_intent" extra and
 * asks the package manager which activities handle it. If either of two package names for that
 * launcher appears, the header is removed. Otherwise the header gets a title, a styled icon and a
 * click handler that opens the launcher's store page. List handling is left to the base class.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import miui.content.res.IconCustomizer;
import miui.widget.CheckedTextView;

public class DefaultLauncherSettings extends PreferredSettings {
    LinearLayout containerLayout;
    LinearLayout headLayout;
    ImageView iconView;
    CheckedTextView nameView;

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        // Opens the store details page for the promoted package through a market URI; the click is
        // reported to the analytics helper after the activity is started.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.jeejen.family&ref=com.miui.home_setting&back=true"));
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale handling before the framework attaches it.
        super.attachBaseContext(LocaleContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_launcher_preferred_settings);
        this.containerLayout = (LinearLayout) findViewById(R.id.container);
        this.headLayout = (LinearLayout) findViewById(R.id.head);
        boolean hasInstalled = false;
        // When the caller supplies no intent, nothing is queried and the header stays in its
        // promoting form.
        Intent intent = (Intent) getIntent().getParcelableExtra("preferred_app_intent");
        if (intent != null) {
            List<ResolveInfo> infos;
            // On Android M and later, MATCH_ALL is passed so the platform does not filter the
            // results.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } else {
                infos = getPackageManager().queryIntentActivities(intent, 0);
            }
            if (infos != null) {
                for (ResolveInfo info : infos) {
                    // Either package name counts as installed; the header is removed from its
                    // container and the search stops at the first match.
                    if (info.activityInfo.packageName.equals("com.jeejen.family") || info.activityInfo.packageName.equals("com.jeejen.family.miui")) {
                        this.containerLayout.removeView(this.headLayout);
                        hasInstalled = true;
                        break;
                    }
                }
            }
        }
        // Reached when no intent was given, the query returned null, or no handler matched.
        if (!hasInstalled) {
            this.headLayout.setOnClickListener(view -> onBackClicked(view));
            this.nameView = (CheckedTextView) findViewById(R.id.name);
            this.nameView.setText(getResources().getString(R.string.title_jeejen));
            this.iconView = (ImageView) findViewById(R.id.icon);
            // The bundled launcher icon is passed through the system icon styler so it matches
            // other icons.
            this.iconView.setImageDrawable(IconCustomizer.generateIconStyleDrawable(getResources().getDrawable(R.drawable.icon_jeejen_launcher), true));
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
    }
}
