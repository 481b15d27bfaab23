/*
 * Settings screen with two lists: a grid of the user's chosen shortcuts in delete/edit mode, and a
 * vertical list of grouped candidates. onCreate loads both on the io scheduler through
 * ShortcutManager2 and delivers them on the main thread. The grid comes from getItems, and the
 * groups come from the configured model merged with provider-built parents. Adds, pick-app
 * results, deletions and reorders update ShortcutManager2 first, then the grid adapter. The
 * background is the wallpaper when storage read permission is granted, otherwise a solid colour,
 * and the text colours follow darkMode.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.globallaunches.commonlib.util.PermissionUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutGroupAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ShortcutSettingActivity extends HomeWatcherActivity {
    ShortcutAdapter shortcutAdapter;
    private boolean darkMode;
    /**
     * Shared by both adapters and both initial loads; onDestroy clears it.
     */
    private CompositeDisposable disposables2;
    ShortcutGroupAdapter appAdapter;
    /**
     * Matched against in onActivityResult to recognise the PickAppActivity result.
     */
    private static int REQUEST_CODE_PICK_APP = 10086;
    private View containerView;
    private TextView titleView;
    private ImageView backButton;
    private TextView tipText;
    private RecyclerView editRecyclerView;
    private RecyclerView allRecyclerView;
    /**
     * Reading the wallpaper drawable for the background depends on this permission, so it is
     * checked both in onCreate and after the permission result.
     */
    private final String storagePermission = "android.permission.READ_EXTERNAL_STORAGE";

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShortcutSettingActivity.class));
    }

    /**
     * Wired to appAdapter.clickListener. When the grid is full it shows a toast; otherwise it
     * opens PickAppActivity for a result. The click is tracked in both branches.
     */
    @SensorsDataInstrumented
    private void onAddClick(View v) {
        if (shortcutAdapter.isFull()) {
            Toast.makeText(this, R.string.ms_can_not_add_more_item_tip, Toast.LENGTH_SHORT).show();
        } else {
            //系统应用列表选择
            startActivityForResult(new Intent(this, PickAppActivity.class),
                    REQUEST_CODE_PICK_APP);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Load errors are swallowed, so the group list simply stays empty.
     */
    private static void onCardsLoadError(Throwable throwable) {
    }

    private void setAppList(List<ShortcutJsonModel.ShortcutParent> items) {
        appAdapter.setData(items);
    }

    /**
     * Only sets a solid background. ms_main_text_light is used when the launcher is not in dark
     * mode and darkMode is true; every other case uses ms_main_text_dark. Example: launcher in
     * dark mode with darkMode true gives ms_main_text_dark.
     */
    private void finishOnHome() {
        if (!SystemUtil.isLauncherInDarkMode() && darkMode)
            containerView.setBackgroundResource(R.color.ms_main_text_light);
        else
            containerView.setBackgroundResource(R.color.ms_main_text_dark);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        this.finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private static void onEditLoadError(Throwable throwable) {
    }


    private void setShortcutList(List<ShortcutItem> items) {
        shortcutAdapter.setItems(items);
    }

    /**
     * Runs on the io scheduler. A null model becomes an empty list, and since that list is
     * non-null, mergeParents goes down its merge path and returns a copy of buildParents.
     * Otherwise model.data is merged by package, and model.data itself is mutated.
     */
    private static List<ShortcutJsonModel.ShortcutParent> loadConfiguredShortcuts() {
        Context context = AssistHolderController.getInstance().context;
        // touches the singleton before the model is read
        ShortcutManager2.InstanceHolder.getInstance();
        ShortcutManager2.InstanceHolder.getInstance();
        ShortcutJsonModel model = ShortcutUtil.loadShortcutModel(context);
        List<ShortcutJsonModel.ShortcutParent> array = model == null ? (new ArrayList<>()) : model.data;
        return ShortcutManager2.mergeParents(array, ShortcutManager2.InstanceHolder.getInstance().buildParents());
    }

    /**
     * Returns the manager's live, already pruned shared list.
     */
    private static List<ShortcutItem> loadAllShortcuts() {
        Context context = AssistHolderController.getInstance().context;
        return ShortcutManager2.InstanceHolder.getInstance().getItems(context);
    }

    /**
     * Acts only on this request code with RESULT_OK, and ignores a missing "key_selected_app"
     * item. The manager is updated, deduplicated and persisted before the grid adapter is told.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_APP) {
            if (resultCode == Activity.RESULT_OK) {
                ShortcutItem item = data.getParcelableExtra("key_selected_app");
                if (item == null) {
                    return;
                }
                ShortcutManager2.InstanceHolder.getInstance().addItem(this, item);
                shortcutAdapter.addItem(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutSettingActivity activity = this;
        setContentView(R.layout.ms_activity_shortcut_setting);
        containerView = findViewById(R.id.container);
        // darkMode takes the isLightWallpaper() value. It chooses the grid text mode and the
        // title, back and tip colours below.
        darkMode = AssistHolderController.getInstance().isLightWallpaper();
        // With permission, the wallpaper becomes the background, and any failure falls back to a
        // solid colour. Without it, the permission is requested and a solid colour is used for
        // now. onRequestPermissionsResult swaps the wallpaper in if permission is granted later.
        if (PermissionUtil.hasPermission(activity, storagePermission)) {
            try {
                containerView.setBackground(WallpaperManager.getInstance(activity).getDrawable());
            } catch (Exception e) {
                finishOnHome();
            }
        } else {
            PermissionUtil.requestPermissions(activity, new String[]{storagePermission});
            finishOnHome();
        }
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(v -> this.onBackClick(v));
        titleView = (TextView) findViewById(R.id.title);
        tipText = (TextView) findViewById(R.id.tip_text);

        // Created before the adapters because both take it.
        disposables2 = new CompositeDisposable();

        //recycleView 区域开始
        editRecyclerView = (RecyclerView) findViewById(R.id.edit_recyclerview);
        // The grid's column count comes from an integer resource.
        int gridCount = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridCount);
        editRecyclerView.setLayoutManager(gridLayoutManager);
        shortcutAdapter = new ShortcutAdapter(this, ShortcutAdapter.Mode.DEL_EDIT, disposables2, editRecyclerView);
        // Deleting is allowed only while more than one shortcut remains, so the grid never
        // empties. With 2 items deletion is allowed; with 1 it is refused.
        shortcutAdapter.editPolicy = new ShortcutAdapter.EditPolicy() {
            @Override
            public boolean canRemoveItem() {
                return shortcutAdapter.getShortcutCount() > 1;
            }
        };
        // On reorder, the adapter's order replaces the contents of the manager's shared list in
        // place, is persisted, and code 3 is sent.
        shortcutAdapter.listener = new ShortcutAdapter.ChangeListener() {
            @Override
            public void onOrderChanged(List<ShortcutItem> items) {
                super.onOrderChanged(items);
                ShortcutManager2 shortcutManager2 = ShortcutManager2.InstanceHolder.getInstance();
                shortcutManager2.items.clear();
                shortcutManager2.items.addAll(items);
                ShortcutPrefs.setUserData(JsonUtils.toJson(shortcutManager2.items));
                if (shortcutManager2.listener != null && shortcutManager2.listener.get() != null) {
                    shortcutManager2.listener.get().onDataChanged(3);
                }
            }

            @Override
            public void onItemDeleted(int position, ShortcutItem deleted) {
                super.onItemDeleted(position, deleted);
                ShortcutManager2.InstanceHolder.getInstance().removeItem(ShortcutSettingActivity.this, deleted);
                appAdapter.notifyDataSetChanged();
                // A widget uses its label resource name. Otherwise the name is the package, then
                // "." and the resolved label, falling back to the label resource name. Example:
                // package "p" with label "L" gives "p.L".
                String name = "";
                if (deleted.isWidget()) {
                    name = deleted.getLabelResName();
                } else {
                    if (!TextUtils.isEmpty(deleted.getPackageName())) {
                        name += deleted.getPackageName();
                    }
                    if (!TextUtils.isEmpty(deleted.getLabelResName())) {
                        if (!TextUtils.isEmpty(name)) {
                            name = name + ".";
                        }
                        String labelResult = ShortcutUtil.getShortcutLabel(ShortcutSettingActivity.this, deleted);
                        name += (TextUtils.isEmpty(labelResult) ? deleted.getLabelResName() : labelResult);
                    }
                }
                "removeItem: ".concat(String.valueOf(name));
            }

        };
        editRecyclerView.setAdapter(shortcutAdapter);
        // The candidate list scrolls vertically with nested scrolling off.
        allRecyclerView = (RecyclerView) findViewById(R.id.all_recyclerview);
        LinearLayoutManager allLayoutManager = new LinearLayoutManager(this);
        allRecyclerView.setNestedScrollingEnabled(false);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        allRecyclerView.setLayoutManager(allLayoutManager);

        appAdapter = new ShortcutGroupAdapter(this, disposables2);
        // Adding from a group is allowed only while the grid adapter exists and is not full.
        appAdapter.childClickListener = new ShortcutAdapter.EditPolicy() {
            @Override
            public boolean canAddItem() {
                return shortcutAdapter != null && !shortcutAdapter.isFull();
            }
        };
        // The group list's add control opens the app picker through onAddClick.
        appAdapter.clickListener = view -> onAddClick(view);
        // Mirrors deletion: manager.addItem persists and deduplicates, then the grid shows the
        // item. The same name-building rules as for deletion apply.
        appAdapter.itemListener = new ShortcutAdapter.ChangeListener() {
            @Override
            public void onItemAdded(int position, ShortcutItem item) {
                super.onItemAdded(position, item);
                ShortcutManager2.InstanceHolder.getInstance().addItem(ShortcutSettingActivity.this, item);
                shortcutAdapter.addItem(item);
                String name = "";
                if (item.isWidget()) {
                    name = item.getLabelResName();
                } else {
                    if (!TextUtils.isEmpty(item.getPackageName())) {
                        name += item.getPackageName();
                    }
                    if (!TextUtils.isEmpty(item.getLabelResName())) {
                        if (!TextUtils.isEmpty(name)) {
                            name = name + ".";
                        }
                        String labelResult = ShortcutUtil.getShortcutLabel(ShortcutSettingActivity.this, item);
                        name += (TextUtils.isEmpty(labelResult) ? item.getLabelResName() : labelResult);
                    }
                }
                " addItem: ".concat(String.valueOf(name));
            }
        };

        allRecyclerView.setAdapter(appAdapter);

        //初始颜色
        shortcutAdapter.useDarkText = darkMode;
        // darkMode true picks the dark colour resources. The title and back tint use the main
        // colour; the tip uses the sub colour.
        ColorStateList textColor;
        if (darkMode) {
            textColor = getResources().getColorStateList(R.color.ms_main_text_dark);
        } else {
            textColor = getResources().getColorStateList(R.color.ms_main_text_light);
        }

        ColorStateList subTextColor;
        if (darkMode) {
            subTextColor = getResources().getColorStateList(R.color.ms_sub_text_dark);
        } else {
            subTextColor = getResources().getColorStateList(R.color.ms_sub_text_light);
        }

        titleView.setTextColor(textColor);
        backButton.setImageTintList(textColor);
        tipText.setTextColor(subTextColor);

        // Loads the chosen list off the main thread and delivers it on the main thread, with
        // errors ignored. onTerminateDetach drops stream references once the stream ends or is
        // disposed.
        addDisposable(Observable.fromCallable((Callable<List<ShortcutItem>>) ShortcutSettingActivity::loadAllShortcuts).subscribeOn(Schedulers.io()).onTerminateDetach().observeOn(AndroidSchedulers.mainThread()).subscribe((List<ShortcutItem> items) -> this.setShortcutList(items), (Throwable throwable) -> onEditLoadError(throwable)));

        // Loads the candidate groups the same way. The two loads are independent, and either may
        // finish first.
        addDisposable(Observable.fromCallable((Callable<List<ShortcutJsonModel.ShortcutParent>>) ShortcutSettingActivity::loadConfiguredShortcuts).subscribeOn(Schedulers.io()).onTerminateDetach().observeOn(AndroidSchedulers.mainThread()).subscribe((List<ShortcutJsonModel.ShortcutParent> groups) -> this.setAppList(groups), (Throwable throwable) -> onCardsLoadError(throwable)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
        appAdapter.hiddenAppsProvider = null;
        disposables2.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.hasPermission(this, storagePermission)) {
            containerView.setBackground(WallpaperManager.getInstance(this).getDrawable());
        }
    }
}
