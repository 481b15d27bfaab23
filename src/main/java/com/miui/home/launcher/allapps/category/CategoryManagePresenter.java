package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.AllAppsCategoryContainerView;
import com.miui.home.launcher.allapps.model.AllAppsListItem;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public final class CategoryManagePresenter extends BaseCategoryPresenter<CategoryManageView> {
    public AppCategoryModel model;
    private List<Category> categories;

    public CategoryManagePresenter(AppCategoryModel itemModel) {
        model = itemModel;
    }

    /**
     * Acts only on a true result. The model reloads categories before the view is told and event 1
     * is posted; a false result does nothing.
     */
    private void onAddResult(Category category, Boolean result) {
        if (result) {
            model.loadCategories();
            view.onCategoryAdded(category);
            model.postEvent(new CategoryEvent(1, category));
        }
    }

    private void onMigrationResult(Boolean result) {
        view.onMigrationFinished();
    }

    /**
     * Event 2 is posted only on success. On failure the view is asked to reset its categories.
     */
    private void onDeleteResult(Category category, Boolean result) {
        if (result) {
            view.onCategoryRemoved(category);
            model.postEvent(new CategoryEvent(2, category));
        } else {
            new Exception("delete category from db failed");
            view.resetCategories();
        }
    }

    /**
     * The order-saved event (4) carries no category.
     */
    private void onSaveOrderResult(Boolean result) {
        if (result) {
            model.postEvent(new CategoryEvent(4, null));
        }
    }

    /**
     * Migration and add errors reset the view. Delete and order-save errors are only printed.
     */
    private void onMigrationError(Throwable throwable) {
        view.resetCategories();
    }

    private void onAddError(Throwable throwable) {
        view.resetCategories();
    }

    private static void logDeleteError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static void logSaveOrderError(Throwable throwable) {
        throwable.printStackTrace();
    }

    public final void deleteCategory(Category category) {
        model.deleteCategory(category)
                .subscribe(result -> {
                    onDeleteResult(category, result);
                }, throwable -> {
                    logDeleteError(throwable);
                });
    }

    public final void addCategory(Category category, List<ComponentKey> keys) {
        model.addCategory(category, keys)
                .subscribe(result -> {
                    onAddResult(category, result);
                }, throwable -> {
                    onAddError(throwable);
                });
    }

    public final void saveCategoryOrder(List<Category> enable, List<Category> disable) {
        model.saveCategoryOrder(enable, disable)
                .subscribe(result -> onSaveOrderResult(result), throwable -> logSaveOrderError(throwable));
    }

    /**
     * Skips the all-apps category and splits the rest by isEnable. Each list is then passed with
     * the full category list to sortByCategoryOrder before reaching the view.
     */
    public final void loadCategories() {
        categories = model.getCategories();
        List<AllAppsListItem> enableCategories = new ArrayList<>();
        List<AllAppsListItem> disableCategories = new ArrayList<>();
        int count = categories.size();
        for (int i = 0; i < count; i++) {
            Category category = categories.get(i);
            if (category.cateId != AllAppsCategoryContainerView.ALL_APPS_CATE_ID) {
                AllAppsListItem listItem = new AllAppsListItem(category);
                if (category.isEnable) {
                    enableCategories.add(listItem);
                } else {
                    disableCategories.add(listItem);
                }
            }
        }
        AppCategoryItem.sortByCategoryOrder(enableCategories, categories);
        AppCategoryItem.sortByCategoryOrder(disableCategories, categories);
        view.onCategoriesLoaded(enableCategories, disableCategories);
    }

    public final void migrateLegacyData() {
        model.migrateLegacyData().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            onMigrationResult(result);
        }, throwable -> {
            onMigrationError(throwable);
        });
    }
}
