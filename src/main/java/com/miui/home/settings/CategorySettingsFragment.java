/*
 * Lets the user manage app drawer categories: a switch turns grouping on or off, and a reorderable
 * list shows shown and hidden categories with add, delete and reset actions. The fragment is the
 * view side of CategorySettingsPresenter: onViewCreated builds the list adapter and its listener,
 * then creates the presenter, attaches this fragment and loads, and the presenter calls back
 * through the CategorySettingsView methods here. Adding a category opens a chooser activity whose
 * result returns through onActivityResult to the presenter. Reset and delete confirmations share
 * one dialog field, and restartApp relaunches the launcher through an alarm before ending the
 * process.
 */
package com.miui.home.settings;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.ui.widget.SlidingButton;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.allapps.adapter.SettingOrderAdapter;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppsChooseActivity;
import com.miui.home.launcher.allapps.category.CategorySettingsPresenter;
import com.miui.home.launcher.allapps.category.CategorySettingsView;
import com.miui.home.launcher.allapps.category.CategoryTracker;
import com.miui.home.launcher.allapps.model.AllAppsListItem;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.widget.SettingListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public final class CategorySettingsFragment extends Fragment implements CategorySettingsView {

    /**
     * Single slot for whichever confirmation dialog is open, reset or delete; each opener calls
     * dismissDialog first, so an older dialog is closed before the field is overwritten.
     */
    CommonDialog dialog;
    SettingOrderAdapter categoryAdapter;
    CategorySettingsPresenter categoryPresenter;
    /**
     * Floor used by onCategoryHidden against the adapter's item count; at or below it a delete
     * request only shows a toast.
     */
    private final int minCategoryCount = 3;

    private SettingListView categoryListView;
    private View resetButton;
    private View containerView;

    @SensorsDataInstrumented
    private void onDeleteCategoryConfirmed(final int index, final Category category, final View view) {

        SettingOrderAdapter adapter = categoryAdapter;

        // Index 0 holds the shown-section title that showCategories places first, so rows are
        // removed only for positions from 1 up to the last item; the presenter is asked to delete
        // the category in every case.
        if (index > 0 && index < adapter.items.size()) {
            adapter.items.remove(index);
            adapter.notifyItemRemoved(index);
        }
        categoryPresenter.deleteCategory(category);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onCancelClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private static void onGroupSwitchChanged(final View container, final CompoundButton buttonView, boolean isChecked) {
        // Persists the switch and shows or hides the category container in one step; e.g.
        // unchecking sets GONE, so the list takes no space.
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(isChecked);
        container.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    void dismissDialog() {
        // Closes the current dialog if one was ever created; the field still references it
        // afterwards.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @SensorsDataInstrumented
    private void onCancelResetClick(View v) {
        dismissDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onResetConfirmClick(View v) {
        // Records the reset in both analytics channels before the presenter restores the
        // categories.
        AnalyticsEvent.create("Edit_App_Group")
                .put("type", "reset_App_Group")
                .send();
        CategoryTracker.logAction("reset_App_Group", "");
        categoryPresenter.resetCategories();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onResetClick(View v) {
        // Any open dialog is closed first, then a fresh reset confirmation replaces it in the
        // shared field.
        dismissDialog();
        dialog = CommonDialog.create(
                new CommonDialog.Builder(getActivity())
                        .setTitle(R.string.reset_cate_tip_title)
                        .setContent(getResources().getString(R.string.reset_cate_tip_content))
                        .setPositiveButton(R.string.btn_ok, this::onResetConfirmClick)
                        .setDimAmount2(0.3f)
                        .setNegativeButton(R.string.btn_cancel, this::onCancelResetClick)
                        .params
        );
        dialog.show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Schedules a relaunch of the launcher activity and exits the current process
    @Override
    public void restartApp() {
        Context context = getActivity();
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();

                if (packageManager != null) {
                    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (intent != null) {
                        // CLEAR_TOP closes activities stacked above an existing instance of the
                        // launch activity when it starts again.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int restartApp = 223344;
                        // FLAG_CANCEL_CURRENT drops an earlier pending intent with request code
                        // 223344, so the alarm always carries this intent.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, restartApp, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The RTC alarm fires about 100 ms after now and must be set before
                        // System.exit ends the process, because the alarm service, not this
                        // process, then starts the activity.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        Log.e("JumpRouter", "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("JumpRouter", "Was not able to restart application, PM null");
                }
            } else {
                Log.e("JumpRouter", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            // Any exception is only logged; exit is then not reached and the process keeps
            // running.
            Log.e("JumpRouter", "Was not able to restart application");
        }
    }

    @Override
    public void onCategoryDeleted(final Category category) {
        // Deletion is only reported to analytics and CategoryTracker here, under the category's
        // name.
        AnalyticsEvent.create("Edit_App_Group")
                .put("type", "delete_tag")
                .put("tag_name", category.cateName)
                .send();
        CategoryTracker.logAction("delete_tag", category.cateName);
    }

    @Override
    public void showCategories(final List<AllAppsListItem> inner, final List<AllAppsListItem> outer) {
        final SettingOrderAdapter adapter = categoryAdapter;
        // A new list replaces the old one in the order shown title, inner items, hidden title,
        // outer items; e.g. 2 inner and 1 outer give 5 rows with the hidden title at index 3.
        adapter.items = new ArrayList<>();
        adapter.items.add(adapter.shownTitle);
        adapter.items.addAll(inner);
        adapter.items.add(adapter.hiddenTitle);
        adapter.items.addAll(outer);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openAppsChooser(Category category) {
        // Request code 2002 links the chooser's result to the check in onActivityResult; the
        // chooser starts with an empty list of preselected apps.
        Intent intent = CategoryAppsChooseActivity.createIntent(getActivity(), new ArrayList<>(), category);
        startActivityForResult(intent, 2002);
    }

    @Override
    public void onCategoryAdded(Category category) {
        AnalyticsEvent.create("Edit_App_Group")
                .put("type", "add_tag")
                .put("tag_name", category.cateName)
                .send();
        CategoryTracker.logAction("add_tag", category.cateName);


        // Asks the presenter to load the categories again so the list can include the new one.
        categoryPresenter.loadCategories();
    }

    // called when no id could be generated for a new category
    @Override
    public void onCategoryAddFailed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled chooser changes nothing; the category and the
        // picked apps come back as extras and go to the presenter together.
        if (requestCode == 2002 && resultCode == -1) {
            Category category = (Category) data.getSerializableExtra("key_category");
            ArrayList selectedApps = data.getParcelableArrayListExtra("key_selected_apps");
            categoryPresenter.addAppsToCategory(category, selectedApps);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches this fragment from the presenter that onViewCreated attached.
        categoryPresenter.detachView();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_apps_settings_view, container, false);
        // Kept in a field so onViewCreated can find the category list inside this container.
        containerView = view.findViewById(R.id.all_apps_setting_container_view);
        resetButton = view.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this::onResetClick);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.manager_group_settings);
        }

        // The stored grouping mode sets both the container's first visibility and the switch's
        // first state, so the two agree on open.
        boolean enableSwitch = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        View categoryContainer = view.findViewById(R.id.category_container);
        categoryContainer.setVisibility(enableSwitch ? View.VISIBLE : View.GONE);
        SlidingButton checkBox = (SlidingButton) view.findViewById(R.id.enable_group_check_box);
        checkBox.setChecked(enableSwitch);
        // The lambda captures categoryContainer, which lets the static handler toggle its
        // visibility.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onGroupSwitchChanged(categoryContainer, buttonView, isChecked));
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter and its listener are set up before the presenter below loads, because
        // showCategories writes into categoryAdapter without a null check.
        categoryListView = (SettingListView) containerView.findViewById(R.id.all_apps_category_listview);
        categoryAdapter = new SettingOrderAdapter(getActivity(), categoryListView);
        categoryListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categoryListView.setAdapter(categoryAdapter);
        categoryAdapter.listener = new SettingOrderAdapter.OnOrderChangeListener() {
            @Override
            public void onAddRequested() {
                CategorySettingsPresenter presenter = categoryPresenter;
                // A positive id means the model produced one; the new category starts with an
                // empty name and the chooser collects its apps. An id of 0 or below goes to
                // onCategoryAddFailed instead.
                int cateId = presenter.model.getNextCategoryId();
                if (cateId > 0) {
                    Category category = new Category(cateId, "");
                    presenter.view.openAppsChooser(category);
                    return;
                }
                CategorySettingsView categoryView = presenter.view;
                new Exception("generate cateId failed");
                categoryView.onCategoryAddFailed();
            }

            @Override
            public void onCategoryHidden(final int position ,final Category category) {
                // Deletion is refused while the adapter holds minCategoryCount (3) items or fewer;
                // e.g. with 4 items the dialog opens, with 3 only the toast appears.
                if (categoryAdapter.getItemCount() <= minCategoryCount) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.all_apps_setting_min_category_limit, Toast.LENGTH_SHORT).show();
                    return;
                }

                dismissDialog();
                // The positive button captures position and category, so the confirmed handler
                // removes that exact row and deletes that category.
                dialog = CommonDialog.create(
                        new CommonDialog.Builder(getActivity())
                                .setTitle(R.string.delete_category_dialog_title)
                                .setContent(getResources().getString(R.string.delete_category_dialog_content))
                                .setNegativeButton(R.string.cancel_action, CategorySettingsFragment::onCancelClick)
                                .setPositiveButton(R.string.delete, R.color.all_apps_color_filter_red, view1 -> onDeleteCategoryConfirmed(position, category, view1))
                                .setDimAmount2(0.3f)
                                .params
                );
                dialog.show();
            }

            @Override
            public void onOrderChanged(List<Category> inners, List<Category> outers) {
                // Passes the new shown and hidden orders straight to the presenter.
                categoryPresenter.updateCategoryOrder(inners, outers);
            }
        };
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_split_line, null, false);
        // The presenter wraps the category model from AppCategoryManager; attachView must come
        // before loadCategories so results have a view to reach.
        categoryPresenter = new CategorySettingsPresenter(AppCategoryManager.sInstance.getCategoryModel());
        categoryPresenter.attachView(this);
        categoryPresenter.loadCategories();

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
