/*
 * Grid of apps used to pick the members of a category, with its save logic tied to a separate
 * header view. onFinishInflate builds the RecyclerView, an AppChooseAdapter and a
 * CategoryAppChoosePresenter attached to this view, and the presenter calls back through
 * AppSelectionCallback with the apps to show. setUp and setAppsSelection store a copy of the
 * category, and setCategoryEditHeadView installs the header listener that checks the typed name
 * and the selection before handing them to the ActionListener. CategoryAppsChooseActivity also
 * reads and writes the adapter, category, componentKeys and presenter fields directly.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppChooseView extends LinearLayout implements AppSelectionCallback {
    public AppChooseAdapter adapter;
    Category category;
    /**
     * Keys of the initially selected apps, built in setUp; the activity may replace this list
     * before asking the presenter to load it.
     */
    List<ComponentKey> componentKeys;
    CategoryAppChoosePresenter presenter;
    private ActionListener actionListener;
    private RecyclerView appsListView;
    private CategoryAppChooseHeaderView headerView;

    public CategoryAppChooseView(Context context) {
        this(context, null);
    }

    public CategoryAppChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryAppChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public final void scrollToTop() {
        if (this.appsListView != null) {
            this.appsListView.scrollToPosition(0);
        }
    }

    @Override
    public final void updateSelectedApps(List<ShortcutInfo2> selection, List<ShortcutInfo2> disabledSet) {
        this.adapter.setApps(selection, disabledSet);
    }

    /**
     * Builds a new list from the adapter's selectedItems on each call, so adding to or removing
     * from the result leaves the adapter unchanged.
     */
    public List<ShortcutInfo2> getSelectedApps() {
        AppChooseAdapter appChooseAdapter = this.adapter;
        List<ShortcutInfo2> apps = new ArrayList<>();
        for (AppChooseAdapter.ListItem item : appChooseAdapter.selectedItems) {
            apps.add(item.info);
        }
        return apps;
    }

    @Override
    public final void resetCategories() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.appsListView = (RecyclerView) findViewById(R.id.apps_list_view);
        this.adapter = new AppChooseAdapter(getContext());
        // The column count is read at inflate time here, and read again by the span lookup on
        // every call.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), LauncherUtils2.getAppsColumnCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // Items with viewType 0 take one cell, and any other type spans the full row; with
                // 5 columns, a type-0 item takes 1 of 5 cells and any other item takes all 5.
                if (adapter.items.get(position).viewType == 0) {
                    return 1;
                }
                return LauncherUtils2.getAppsColumnCount();
            }
        });
        this.appsListView.setLayoutManager(layoutManager);
        this.appsListView.setItemAnimator(null);
        this.appsListView.setHasFixedSize(true);
        this.appsListView.setAdapter(this.adapter);
        this.appsListView.setRecyclerListener(holder -> onViewRecycled(holder));
        this.presenter = new CategoryAppChoosePresenter(new AppListSourceImpl(getContext()));
        this.presenter.attachView(this);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setAppsSelection(Category category, List<ShortcutInfo2> selection, List<ShortcutInfo2> disableSet) {
        // Stores a fresh copy, so the rename in onSave never changes the caller's Category;
        // isEnable is not copied and is false in the copy.
        this.category = new Category(category.cateId, category.cateName);
        updateSelectedApps(selection, disableSet);
    }

    public void setCategoryEditHeadView(CategoryAppChooseHeaderView headerView) {
        this.headerView = headerView;
        this.headerView.setListener(new CategoryAppChooseHeaderView.HeaderActionListener() {

            @Override
            public final void onSave() {
                if (headerView.getText() == null) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.category_cannot_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = headerView.getText();
                // Rejects empty and whitespace-only names; for example, three spaces trim to an
                // empty string and show the empty-name toast.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.category_cannot_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                String realName = name.trim();
                boolean nameModified = false;
                // Only a name that differs from the stored one is checked against existing
                // categories, so saving under the unchanged name does not clash with itself.
                if (!realName.equals(category.cateName)) {
                    if (AppCategoryManager.sInstance.getCategoryModel().hasCategoryNamed(realName)) {
                        Toast.makeText(getContext().getApplicationContext(), R.string.category_already_exists, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    nameModified = true;
                }
                // At least one app must be selected before saving.
                if (adapter.getSelectedKeys().size() == 0) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.category_choose_no_app_select_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed name is written into the copy only when a listener is there to
                // receive it.
                if (actionListener != null) {
                    category.cateName = realName;
                    actionListener.onSave(category, nameModified, adapter.getSelectedKeys());
                }
            }

            @Override
            public final void onCancel() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
    }

    public void setUp(Category category, List<ShortcutInfo2> select, List<ShortcutInfo2> disableSet) {
        // Each selected app becomes one ComponentKey; a null or empty selection gives an empty
        // list, never null.
        List<ComponentKey> list = new ArrayList<>();
        if (select != null && select.size() > 0) {
            for (ShortcutInfo2 appInfo : select) {
                ComponentKey componentKey = new ComponentKey();
                componentKey.updateFromAppInfo(appInfo);
                list.add(componentKey);
            }
        }
        this.componentKeys = list;
        setAppsSelection(category, select, disableSet);
    }

    public interface ActionListener {
        void onCancel();

        /**
         * The boolean receives nameModified: it is true only when the name changed and passed the
         * duplicate-name check.
         */
        void onSave(Category category, boolean isAddOrUpdate, ArrayList<ComponentKey> componentKeys);

    }


}
