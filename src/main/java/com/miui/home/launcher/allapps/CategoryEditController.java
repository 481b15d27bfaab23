/*
 * Wires the category app-picking screen to its search presenter and switches between two header
 * views and two content views. The constructor finds the switchers and views in the container,
 * creates the presenter and registers itself as the presenter's selection provider. The presenter
 * then reads the current picks through getSelectedApps and pushes confirmed picks back through
 * setSelectedApps. resetEditState returns both switchers to their first child and clears the
 * presenter, the picker and the keyboard.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppChooseHeaderView;
import com.miui.home.launcher.allapps.category.CategoryAppChooseView;

import java.util.ArrayList;
import java.util.List;

final class CategoryEditController implements CategoryEditPresenter.SelectionProvider {
    Category category;
    Context context;
    ViewSwitcher headerSwitcher;
    ViewSwitcher contentSwitcher;
    CategoryAppChooseHeaderView headerView;
    CategoryAppChooseView chooseView;
    CategoryEditPresenter presenter;
    List<ShortcutInfo2> selectedApps;
    List<ShortcutInfo2> originalApps;

    public CategoryEditController(AllAppsCategoryContainerView container, AllAppsContainerView allAppsContainerView) {
        this.context = container.getContext();
        headerSwitcher = (ViewSwitcher) container.findViewById(R.id.header_view_switcher);
        contentSwitcher = (ViewSwitcher) container.findViewById(R.id.content_view_switcher);
        headerSwitcher.findViewById(R.id.magic_indicator_container_view);
        headerView = (CategoryAppChooseHeaderView) headerSwitcher.findViewById(R.id.category_app_header_view);
        chooseView = (CategoryAppChooseView) container.findViewById(R.id.category_app_choose_view);
        chooseView.setCategoryEditHeadView(headerView);
        presenter = new CategoryEditPresenter(context, allAppsContainerView);
        presenter.selectionListener = this;
        headerSwitcher.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        headerSwitcher.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        contentSwitcher.setInAnimation(context, R.anim.hide_apps_content_enter);
        contentSwitcher.setOutAnimation(context, R.anim.hide_apps_content_exit);
        selectedApps = new ArrayList();
        originalApps = new ArrayList();
    }

    /**
     * Each switcher holds two children, so one showNext call brings index test to the front;
     * nothing happens when that child is already shown.
     */
    static void showChild(ViewSwitcher viewSwitcher, int test) {
        if ((viewSwitcher.getChildAt(test) != viewSwitcher.getCurrentView())) {
            viewSwitcher.showNext();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The picker's window token identifies the window whose keyboard is hidden.
            inputMethodManager.hideSoftInputFromWindow(chooseView.getWindowToken(), 0);
        }
    }

    public final void resetEditState() {
        showChild(headerSwitcher, 0);
        showChild(contentSwitcher, 0);
        hideKeyboard();
        // Resetting the presenter hands the search bar back to the all-apps container before the
        // picker is scrolled and emptied.
        presenter.resetCategoryEdit();
        chooseView.scrollToTop();
        chooseView.adapter.clearItems();
    }

    @Override
    public final void setSelectedApps(List<ShortcutInfo2> selectedApps) {
        // Copies into the controller's own list, so later changes to the caller's list don't reach
        // the picker; the rest of originalApps becomes the unselected side.
        this.selectedApps.clear();
        this.selectedApps.addAll(selectedApps);
        chooseView.setUp(category, this.selectedApps, getUnselectedApps());
    }

    @Override
    public final List<ShortcutInfo2> getSelectedApps() {
        // Reads from the picker rather than from selectedApps, so it reflects toggles made there
        // after the last setSelectedApps.
        return chooseView.getSelectedApps();
    }

    final List<ShortcutInfo2> getUnselectedApps() {
        List<ShortcutInfo2> unselectedApps = new ArrayList();
        unselectedApps.addAll(originalApps);
        // removeAll matches by equals, so every copy of a selected app is dropped; e.g. original
        // [A, B, C] minus selected [B] gives [A, C].
        unselectedApps.removeAll(selectedApps);
        return unselectedApps;
    }
}
