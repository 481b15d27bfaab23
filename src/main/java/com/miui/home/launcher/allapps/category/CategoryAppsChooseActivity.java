/*
 * Screen that edits one category's name and apps; it is started through createIntent and answers
 * with a result Intent. onCreate reads the category, the selected app keys and a source flag from
 * the extras, wires the header to the choose view, and asks the presenter to load the selection.
 * Save returns the edited category, whether its name changed and the chosen keys, using the same
 * extra keys; cancel returns RESULT_CANCELED. Turning the screen off finishes the activity, and
 * onDestroy detaches the presenter and unregisters the receiver.
 */
package com.miui.home.launcher.allapps.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DeviceUtils;
import com.miui.home.settings.background.DrawerBackgroundUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppsChooseActivity extends AppCompatActivity {
    private Category category;
    private CategoryAppChooseView chooseView;
    private int newsFrom;
    private List<ComponentKey> selectedApps;
    /**
     * Closes the screen when the display turns off; registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            }
        }
    };

    /**
     * Always sets key_news_from to 1, so screens started this way skip the zoom-out entry
     * transition in onCreate.
     */
    public static Intent createIntent(Activity activity, ArrayList<ComponentKey> apps, Category categoryInfo) {
        Intent intent = new Intent(activity, CategoryAppsChooseActivity.class);
        intent.putExtra("key_category", categoryInfo);
        intent.putExtra("key_news_from", 1);
        intent.putParcelableArrayListExtra("key_selected_apps", apps);
        return intent;
    }


    private void updateStatusBarStyle(boolean isLightStatsBar) {
        Window window = getWindow();
        // When DeviceUtils.isMiuiRom is true and the API level is below 23 the legacy helper is
        // used; every other case uses the standard helper.
        if (DeviceUtils.isMiuiRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarHelper.setLightStatusBarLegacy(window, isLightStatsBar);
        } else {
            StatusBarHelper.setLightStatusBar(window, isLightStatsBar, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_drawer_bg_category));
        Intent intent = getIntent();
        // The category extra must be present, because its cateName is read below without a null
        // check.
        this.category = (Category) intent.getSerializableExtra("key_category");
        this.selectedApps = intent.getParcelableArrayListExtra("key_selected_apps");
        this.newsFrom = intent.getIntExtra("key_news_from", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.screenOffReceiver, filter);
        boolean zoomOut = false;
        // newsFrom is 0 when the extra is missing, and only that value selects the zoom-out
        // transition.
        if (this.newsFrom == 0) {
            zoomOut = true;
        }
        if (zoomOut) {
            overridePendingTransition(R.anim.zoom_out, R.anim.no_anim);
        }
        setContentView(R.layout.activity_category_apps_choose);
        // setContentView must come first, so that both views exist and have run onFinishInflate
        // before they are wired together.
        this.chooseView = (CategoryAppChooseView) findViewById(R.id.category_app_choose_view);
        CategoryAppChooseHeaderView headerView = (CategoryAppChooseHeaderView) findViewById(R.id.category_app_header_view);
        headerView.setText(this.category.cateName);
        headerView.setIconColor(ContextCompat.getColorStateList(this, DrawerBackgroundUtils.getTextColorRes()));
        this.chooseView.setCategoryEditHeadView(headerView);
        this.chooseView.setActionListener(new CategoryAppChooseView.ActionListener() {
            @Override
            public final void onCancel() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public final void onSave(Category category, boolean nameModified, ArrayList<ComponentKey> selectedApps) {
                Intent result = new Intent();
                result.putExtra("key_category", category);
                result.putExtra("key_modified_apps", nameModified);
                result.putParcelableArrayListExtra("key_selected_apps", selectedApps);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        // Clears any earlier items and gives the view its own copy of the category, so a rename on
        // save never edits this.category.
        this.chooseView.adapter.clearItems();
        this.chooseView.category = new Category(this.category.cateId, this.category.cateName);
        // With no key list yet the view gets an empty one; otherwise the keys from the intent
        // replace it. In both cases that list is what the presenter loads.
        if (this.chooseView.componentKeys == null) {
            this.chooseView.componentKeys = new ArrayList<>();
        } else {
            this.chooseView.componentKeys = this.selectedApps;
        }
        this.chooseView.presenter.loadSelectedApps(this.chooseView.componentKeys);
        // Passes false to the status bar style in launcher dark mode and true otherwise.
        if (SystemUtil.isLauncherInDarkMode()) {
            updateStatusBarStyle(false);
        } else {
            updateStatusBarStyle(true);
        }
        CategoryTracker.reportEnterEditAppGroup(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in the view's onFinishInflate and with registerReceiver in
        // onCreate.
        this.chooseView.presenter.detachView();
        unregisterReceiver(this.screenOffReceiver);
    }

}
