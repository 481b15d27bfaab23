/*
 * Mediates between the category settings screen and AppCategoryModel. It loads the categories into
 * enabled and disabled lists, and it runs add, delete, reorder and reset through the model's
 * Observables. Each success is reported to the view. Add, delete and reorder are also broadcast as
 * event 1, 2 or 4 through publishEvent, so other subscribers can refresh.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.AllAppsCategoryContainerView;
import com.miui.home.launcher.allapps.model.AllAppsListItem;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public final class CategorySettingsPresenter extends BaseCategoryPresenter<CategorySettingsView> {
    public AppCategoryModel model;
    /**
     * The last list read by loadCategories, including the all-apps entry that the view does not
     * see.
     */
    private List<Category> categories;

    public CategorySettingsPresenter(AppCategoryModel itemModel) {
        model = itemModel;
    }

    /**
     * Acts only on a true result. The model is in custom-category mode before the view is told and
     * event 1 is posted; a false result does nothing.
     */
    private void onAddResult(Category category, Boolean result) {
        if (result) {
            model.applyCustomCategory();
            view.onCategoryAdded(category);
            model.publishEvent(new CategoryEvent(1, category));
        }
    }

    private void onMigrationResult(Boolean result) {
        // The flag is not inspected; any success emission restarts the app.
        view.restartApp();
    }

    /**
     * Event 2 is posted only on success. On failure the view hears that its list may be stale.
     */
    private void onDeleteResult(Category category, Boolean result) {
        if (result) {
            view.onCategoryDeleted(category);
            model.publishEvent(new CategoryEvent(2, category));
        } else {
            new Exception("delete category from db failed");
            // The same add-failure callback serves failed deletes, adds and resets.
            view.onCategoryAddFailed();
        }
    }

    private void onSaveOrderResult(Boolean result) {
        if (result) {
            model.publishEvent(new CategoryEvent(4, null));
        }
    }

    /**
     * Reset and add errors go to the view. Delete and order-save errors are only printed.
     */
    private void onMigrationError(Throwable throwable) {
        view.onCategoryAddFailed();
    }

    private void onAddError(Throwable throwable) {
        view.onCategoryAddFailed();
    }

    private static void logDeleteError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static void logSaveOrderError(Throwable throwable) {
        throwable.printStackTrace();
    }

    public final void deleteCategory(Category category) {
        // Delete, add and reorder set no observeOn, so their view callbacks run on the thread the
        // model emits on; only resetCategories moves to the main thread.
        model.deleteCategory(category)
                .subscribe(result -> {
                    onDeleteResult(category, result);
                }, throwable -> {
                    logDeleteError(throwable);
                });
    }

    public final void addAppsToCategory(Category category, List<ComponentKey> keys) {
        model.setCategoryPackages(category, keys)
                .subscribe(result -> {
                    onAddResult(category, result);
                }, throwable -> {
                    onAddError(throwable);
                });
    }

    public final void updateCategoryOrder(List<Category> enable, List<Category> disable) {
        // Event 4 carries no category, so subscribers learn only that the order changed.
        model.updateCategories(enable, disable)
                .subscribe(result -> onSaveOrderResult(result), throwable -> logSaveOrderError(throwable));
    }

    public final void loadCategories() {
        categories = model.getCategories();
        List<AllAppsListItem> enableCategories = new ArrayList<>();
        List<AllAppsListItem> disableCategories = new ArrayList<>();
        int count = categories.size();
        for (int i = 0; i < count; i++) {
            Category category = categories.get(i);
            // The all-apps category never appears in settings, so it is skipped before the enabled
            // and disabled split.
            if (category.cateId != AllAppsCategoryContainerView.ALL_APPS_CATE_ID) {
                AllAppsListItem listItem = new AllAppsListItem(category);
                if (category.isEnable) {
                    enableCategories.add(listItem);
                } else {
                    disableCategories.add(listItem);
                }
            }
        }
        // Each half is reordered with the model's full list as the reference.
        AppCategoryItem.sortByCategoryOrder(enableCategories, categories);
        AppCategoryItem.sortByCategoryOrder(disableCategories, categories);
        view.showCategories(enableCategories, disableCategories);
    }

    public final void resetCategories() {
        // observeOn moves results to the main thread before the view is told to restart or to
        // report failure.
        model.restoreCustomCategory().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            onMigrationResult(result);
        }, throwable -> {
            onMigrationError(throwable);
        });
    }
}
