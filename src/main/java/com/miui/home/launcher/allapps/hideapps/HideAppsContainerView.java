/*
 * Switches the hidden-apps area among three child pages: a password unlock page, the hidden-apps
 * content page and a first-run password guide. It records the active page in currentPage as 0, 1
 * or 2. onFinishInflate looks up the three children, and setUpView wires them and picks the unlock
 * or guide page from HideAppsUtils.hasPassword(); both must run before any other call. Lifecycle
 * and touch queries from the HideAppsLockable interface are forwarded to whichever page
 * currentPage names.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsUtils;

import java.util.List;

public class HideAppsContainerView extends FrameLayout implements HideAppsLockable {

    private HideAppsPasswordGuideView  passwordGuideView;      // 第一次进入隐藏应用时显示

    private HideAppsUnlockContainerView unlockContainer;       // 密码输入界面

    public HideAppsContentContainerView contentContainer;      // 隐藏应用界面

    private Animation fadeOutAnimation;

    // 0：密码输入界面；1：包含隐藏应用列表的界面；2：第一次进入隐藏应用时显示
    int currentPage = 2;

    public HideAppsContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 100 ms linear fade is built once and reused each time the unlock page gives way to the
        // content page.
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs only after the fade, so the page may have changed meanwhile;
                // if the unlock page was shown again during those 100 ms, it stays visible and
                // keeps its state.
                if (currentPage == 0) {
                    return;
                }
                unlockContainer.setVisibility(GONE);
                unlockContainer.resetState();
            }
        });
    }

    /**
     * Maps currentPage to its child, and any value other than 0, 1 or 2 throws a RuntimeException,
     * so every delegating method below depends on currentPage staying in that range.
     */
    private HideAppsLockable getCurrentView() {
        switch (currentPage) {
            case 0:
                return unlockContainer;
            case 1:
                return contentContainer;
            case 2:
                return passwordGuideView;
            default:throw new RuntimeException("Invalid page!");
        }
    }

    private void showUnlockPage() {
        // Returns early when the unlock page is already current, so visibilities are not
        // reapplied.
        if (currentPage == 0) {
            return;
        }
        unlockContainer.setVisibility(VISIBLE);
        contentContainer.setVisibility(GONE);
        passwordGuideView.setVisibility(GONE);
        currentPage = 0;
    }

    private void showPasswordGuidePage() {
        // Because currentPage starts at 2, a first call here returns at once and the guide's
        // visibility is whatever the layout set.
        if (currentPage == 2) {
            return;
        }
        passwordGuideView.setVisibility(VISIBLE);
        contentContainer.setVisibility(GONE);
        unlockContainer.setVisibility(GONE);
        currentPage = 2;
    }

    public final void showContentPage() {
        if (currentPage == 1) {
            return;
        }
        // The unlock page is not hidden here; it fades out, and the animation listener sets it to
        // GONE once the fade ends, unless page 0 has come back by then.
        unlockContainer.startAnimation(fadeOutAnimation);
        passwordGuideView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        contentContainer.onShow();
        currentPage = 1;
    }

    public final void setContentPaddingTop(int topPadding) {
        contentContainer.setTopPadding(topPadding);
    }

    public final void updateHideApps(List<AppInfo> apps){
        contentContainer.updateHideApps(apps);
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        return getCurrentView().interceptTouchEvent(ev);
    }

    public final boolean isContentShowing() {
        return currentPage == 1;
    }

    @Override
    public final void onShow() {
        // Only the unlock page gets onShow from here; the content and guide pages are not notified
        // by this method.
        if (currentPage == 0) {
            unlockContainer.onShow();
        }
    }

    @Override
    public final void resetState() {
    }

    @Override
    public final void onHide() {
        HideAppsLockable currentScreen = getCurrentView();
        currentScreen.onHide();
        Log.i("HideAppsContainerView", "current page state = " + currentPage + " transition = " + getTranslationX());
    }

    @Override
    public final void clearState() {
        getCurrentView().clearState();
    }

    /**
     * 是否密码已经设置,设置了密码显示密码输入界面(HideAppsUnlockContainerView),否则显示设置密码向导界面(HideAppsPasswordGuideView)
     */
    public final void refreshPage() {
        // Besides picking the page, this refreshes the unlock page's theme and sends the content
        // container back to its hidden-apps list, scrolled to the top, through resetState2.
        if (HideAppsUtils.hasPassword()) {
            showUnlockPage();
        } else {
            showPasswordGuidePage();
        }
        unlockContainer.refreshTheme();
        this.contentContainer.resetState2();
    }

    public List<AppInfo> getHideApps(){
        return this.contentContainer.getHideApps();
    }

    @Override
    public final boolean isTouchable() {
        return  getCurrentView().isTouchable();
    }

    public final void resetAll(){
        unlockContainer.resetToInitial();
        contentContainer.updateColors();
        passwordGuideView.updateTextColors();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setUpView and the show methods use these three fields without null checks, so inflation
        // has to finish before any of them is called.
        passwordGuideView = findViewById(R.id.hide_apps_password_guide_view);
        unlockContainer = findViewById(R.id.hide_apps_unlock_container_view);
        contentContainer = findViewById(R.id.hide_apps_content_container_view);
    }

    public void setApps(List<AppInfo> list) {
        this.contentContainer.setApps(list);
    }

    public void setUpView(AllAppsContainerView invoker){
        // The unlock page is handed this container, and the content container is handed the
        // all-apps view that called setup.
        unlockContainer.setUp(this);
        contentContainer.setUp(invoker);
        if (HideAppsUtils.hasPassword()) {
            showUnlockPage();
        } else {
            showPasswordGuidePage();
        }
    }
}
