/*
 * Shows the list of hidden apps, with an empty-state view and an add button that take the list's
 * place when it has no apps. Every add, remove or set on the list ends with updateEmptyView, so
 * the visible part follows the list size after each change. From here the user can open the app
 * picker, which asks the parent container to switch to page 1 with animation. The user can also
 * start a password reset through the launcher.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.HeaderElevationScrollListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 这个类实现了对隐藏应用列表的一些操作
 */
public class HideAppsContentView extends HideAppsContentBaseView implements HideAppsLockable {

    private View emptyView;

    private TextView emptyMessage;

    private HeaderElevationScrollListener elevationController;

    public HideAppsContentView(Context context) {
        this(context, null);
    }

    public HideAppsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HideAppsContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // this list holds the hidden apps themselves
        listManager.filterHiddenApps = false;
    }

    @SensorsDataInstrumented
    private void onAddButtonClick(View v){
        enterSelectMode();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void updateEmptyView() {
        // Driven by the controller's current list size. With 0 apps, for example after the last
        // hidden app is removed, the empty view replaces the list; with 1 or more, the list is
        // shown again.
        if (getApps().size() == 0) {
            emptyView.setVisibility(VISIBLE);
            normalContainer.setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
            normalContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void addApps(List<AppInfo> apps) {
        super.addApps(apps);
        updateEmptyView();
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        // Returns true when the list is not on screen or is scrolled to its very top (scroll Y of
        // 0), and false while it is scrolled down. HideAppsContainerView and its content container
        // return this value unchanged.
        AllAppsRecyclerView recyclerView = normalContainer.getCurrentRecyclerView();
        return !recyclerView.isShown() || recyclerView.getCurrentScrollY() == 0;
    }

    @Override
    public final void updateColors() {
        super.updateColors();
        if (SystemUtil.isLauncherInDarkMode()) {
            emptyMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha70white));
        } else {
            emptyMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha70black));
        }
    }

    @Override
    public final void removeApps(List<AppInfo> apps) {
        super.removeApps(apps);
        updateEmptyView();
    }

    @Override
    public final void onShow() {
        // A zero scroll makes the elevation listener recompute the header for the list's current
        // position. setUp must have run first, because elevationController is null until then.
        this.elevationController.onScrolled(normalContainer.getCurrentRecyclerView(), 0, 0);
    }

    @Override
    public final void resetState() {
        resetRecyclerView();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void clearState() {
    }

    public final void refreshIcons(){
        AllAppsRecyclerView recyclerView = normalContainer.getCurrentRecyclerView();
        int childCount = recyclerView.getChildCount();
        // Only children currently attached to the RecyclerView are visited; each matching icon
        // re-reads its info through the launcher and redraws.
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof ShortcutIcon && child.getTag() instanceof ItemInfo) {
                ShortcutInfo2 itemInfo = (ShortcutInfo2) child.getTag();
                ShortcutIcon icon = (ShortcutIcon) child;
                icon.updateInfo(MainApplication.getLauncher(), itemInfo);
                icon.refreshIcon();
            }
        }
    }

    @Override
    public final boolean isTouchable() {
        return true;
    }

    public final void openResetPassword(){
        Bundle extra = new Bundle();
        // The flag tells the launcher's restoreHideAppsState that the request comes from a
        // password reset.
        extra.putBoolean("is_from_reset_password", true);
        this.launcher.restoreHideAppsState(extra);
    }

    public final void enterSelectMode(){
        // Animated switch to the picker page, reached from both the empty-view add button and the
        // title bar's right button on page 0.
        this.parentContainer.switchPage(1, true);
    }

    public final void resetRecyclerView(){
        // resetState uses this too, so leaving this page always returns its list to the top.
        this.normalContainer.getCurrentRecyclerView().scrollToTop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.emptyView = findViewById(R.id.hide_apps_empty_view);
        this.emptyMessage = findViewById(R.id.hide_apps_empty_msg);
        View addButton = findViewById(R.id.hide_apps_empty_view_btn_add);
        addButton.setOnClickListener((v)->onAddButtonClick(v));
    }

    @Override
    public void setApps(List<AppInfo> apps) {
        super.setApps(apps);
        updateEmptyView();
    }

    @Override
    public void setUp(HideAppsContentContainerView parentContainer, AllAppsContainerView invoker, HeaderElevationScrollListener headerElevationController) {
        super.setUp(parentContainer, invoker, headerElevationController);
        // Stored after the base setup so that onShow can reuse the shared listener.
        this.elevationController = headerElevationController;
    }
}
