/*
 * Hosts the hidden-apps content area: a title bar with animated title text and two icon buttons,
 * above a content switcher that holds the hidden-app list at index 0 and the app picker at index
 * 1. currentPage records which list is active, and switchPage moves between them. Each move
 * rewrites the button icons and colors, so the buttons' actions follow the page. Both lists are
 * fed from one sorted app list: the picker gets all of it and the hidden list only the filtered
 * part. Lifecycle and touch calls are forwarded to the active list.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.HeaderElevationScrollListener;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.launcher.view.MarqueeTextView;
import com.miui.home.launcher.widget.HideAppsContentSwitcher;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class HideAppsContentContainerView extends RelativeLayout implements HideAppsLockable {

    private RelativeLayout titleBar;        // 标题栏

    private TextSwitcher titleSwitcher;     // 标题上的文字

    private TypefaceIconSwitcher leftButton;          // 标题栏左侧的按钮（退出选择／重置密码）

    private TypefaceIconSwitcher rightButton;         // 标题栏右侧的按钮

    private HideAppsContentSwitcher contentSwitcher;

    // 内容View
    public HideAppsContentView contentView;

    // 选择应用列表界面
    public HideAppsSelectView selectView;

    // 0：隐藏应用列表界面；１：选择应用界面
    public int currentPage = -1;

    private Context context;

    public HideAppsContentContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @SensorsDataInstrumented
    private void onRightButtonClick(View v) {
        if (currentPage == 1) { // 当在选择应用时，右键按钮是完成
            selectView.saveHideApps(true);
        } else if (currentPage == 0) { // 当在隐藏应用列表界面时，右键按钮是添加
            contentView.enterSelectMode();
        }

        // Reached for every page value; with currentPage outside 0 and 1, the click does nothing
        // except get recorded.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onLeftButtonClick(View v) {
        if (currentPage == 1) { // 当在选择应用时，左键按钮是退出选择
            selectView.switchToAllApps();
        } else if (currentPage == 0) { // 当在隐藏应用时，左键按钮是重设密码
            contentView.openResetPassword();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * get current view to do view operation
     */
    private HideAppsLockable getCurrentView(){
        // currentPage is -1 until onFinishInflate calls showContentTitle, so any delegating method
        // called before inflation ends throws here.
        switch (currentPage){
            case 0:
                return contentView;
            case 1:
                return selectView;
            default:
                throw new RuntimeException("Invalid page!");
        }
    }

    /**
     * 显示内容页标题栏
     */
    private void showContentTitle() {
        // Sets page 0 directly, without the selectView.resetState and contentView.onShow calls
        // that switchPage makes. The next title view is colored before setText because
        // TextSwitcher writes the text into that view and then swaps it in.
        this.currentPage = 0;
        int titleColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha90white : R.color.alpha90black);
        int btnColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha70white : R.color.alpha70black);
        ((MarqueeTextView)titleSwitcher.getNextView()).setTextColor(titleColor);
        titleSwitcher.setText(getResources().getString(R.string.hide_apps_content_view_title));
        this.leftButton.setPatternColor(btnColor);
        this.rightButton.setPatternColor(btnColor);
        // These two patterns match the page 0 branches of onLeftButtonClick and
        // onRightButtonClick.
        this.leftButton.setPattern(R.integer.reset_pwd);
        this.rightButton.setPattern(R.integer.add);
        this.contentSwitcher.setIndex(0);
    }

    private View createRightButtonView(){
        // Inflated with no parent, so the layout root's own layout params are not applied; both
        // buttons use this same layout.
        View btnView = LayoutInflater.from(this.context).inflate(R.layout.hide_apps_title_bar_btn, null);
        return btnView;
    }

    private View createLeftButtonView(){
        View btnView = LayoutInflater.from(this.context).inflate(R.layout.hide_apps_title_bar_btn, null);
        return btnView;
    }

    private View createTitleView(){
        View btnView = LayoutInflater.from(this.context).inflate(R.layout.hide_apps_tittle_bar_title_content, null);
        return btnView;
    }

    public final void resetState2(){
        // Resets every switcher and returns to page 0, with the hidden list scrolled to the top
        // and select mode left. HideAppsContainerView.refreshPage calls this.
        this.contentSwitcher.reset();
        this.leftButton.reset();
        this.rightButton.reset();
        this.titleSwitcher.reset();
        showContentTitle();
        this.contentView.resetRecyclerView();
        this.selectView.exitSelectMode();
    }

    public final void setTopPadding(int topPadding) {
        // Only the top padding changes; the other three are read back so that they stay as they
        // were.
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * 切换内容显示页面（0=隐藏应用列表;1=选择应用列表）
     * @param pageIndex
     * @param anim 是否使用动画
     */
    public final void switchPage(int pageIndex, boolean anim) {
        // Asking for the current page again is a no-op, so the title and buttons are not
        // reanimated.
        if (this.currentPage == pageIndex) {
            return;
        }
        // An index other than 0 or 1 is still stored but matches no case below. That leaves the
        // view unchanged, and later delegating calls then throw in getCurrentView.
        this.currentPage = pageIndex;
        if (!anim){
            this.titleSwitcher.reset();
            this.leftButton.reset();
            this.rightButton.reset();
            this.contentSwitcher.reset();
        }
        // Colors are read from the current dark-mode setting on each call: white variants in dark
        // mode, black ones otherwise.
        int titleColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha90white : R.color.alpha90black);
        int btnColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha70white : R.color.alpha70black);
        switch (pageIndex) {
            case 0:
                /*-
                 * hide apps page
                 */
                this.selectView.resetState();
                // The picker's state is reset first, then the hidden list refreshes its header
                // state through onShow.
                this.contentView.onShow();
                ((MarqueeTextView)titleSwitcher.getNextView()).setTextColor(titleColor);
                titleSwitcher.setText(getResources().getString(R.string.hide_apps_content_view_title));
                this.leftButton.setPatternColor(btnColor);
                this.rightButton.setPatternColor(btnColor);
                this.leftButton.setPattern(R.integer.reset_pwd);
                this.rightButton.setPattern(R.integer.add);
                this.contentSwitcher.setIndex(0);
                break;
            case 1:
                /*
                 * select item page
                 * */
                this.selectView.onShow();
                // The hidden list's resetState scrolls it back to the top as it is left.
                this.contentView.resetState();
                // This branch leaves the title text as it is; only the button icons, their colors
                // and the shown list change.
                this.leftButton.setPatternColor(btnColor);
                this.rightButton.setPatternColor(btnColor);
                this.leftButton.setPattern(R.integer.quit);
                this.rightButton.setPattern(R.integer.complete);
                this.contentSwitcher.setIndex(1);
                break;
        }
    }

    public final void updateHideApps(List<AppInfo> hideApps){
        // The apps are sorted once. The picker receives the whole sorted list, while the hidden
        // list receives only what HideAppsUtils.filterHidden keeps from it.
        List<AppInfo> sorted = ViewUtils.sortApps(hideApps);
        selectView.addApps(sorted);
        List<AppInfo> result = HideAppsUtils.filterHidden(sorted);
        contentView.addApps(result);
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        return getCurrentView().interceptTouchEvent(ev);
    }

    public final boolean isSelectPage() {
        return this.currentPage == 1;
    }

    public final boolean isContentShowing() {
        // Reports this view's own visibility, not which list is active; isSelectPage answers that.
        return getVisibility() == VISIBLE;
    }

    @Override
    public final boolean isTouchable() {
        return getCurrentView().isTouchable();
    }

    @Override
    public final void onShow() {
        getCurrentView().onShow();
    }

    @Override
    public final void resetState() {
        getCurrentView().resetState();
    }

    @Override
    public final void onHide() {
        getCurrentView().onHide();
        Log.i("HideAppsContentContain", "visibility = " + this.getVisibility()  );
    }

    @Override
    public final void clearState() {
        getCurrentView().clearState();
    }

    public final void updateColors(){
        // Both title views are recolored because TextSwitcher alternates between them, so
        // whichever one is shown next already has the right color.
        if (SystemUtil.isLauncherInDarkMode()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            this.titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            this.contentSwitcher.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            ((MarqueeTextView)titleSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            ((MarqueeTextView)titleSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            this.leftButton.setPatternColor(ContextCompat.getColor(getContext(), R.color.alpha70white));
            this.rightButton.setPatternColor(ContextCompat.getColor(getContext(), R.color.alpha70white));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            this.titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            this.contentSwitcher.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.all_apps_container_bg));
            ((MarqueeTextView)titleSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            ((MarqueeTextView)titleSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            this.leftButton.setPatternColor(ContextCompat.getColor(getContext(), R.color.alpha70black));
            this.rightButton.setPatternColor(ContextCompat.getColor(getContext(), R.color.alpha70black));
        }
        // The two lists are recolored after the bar so that each updates its own background and
        // empty-state text.
        this.contentView.updateColors();
        this.selectView.updateColors();
    }

    /**
     * 获取所有隐藏的List<AppInfo>
     */
    public List<AppInfo> getHideApps(){
        // Returns the hidden list controller's own list, not a copy.
        return this.contentView.getApps();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleBar = findViewById(R.id.hide_apps_title_bar);
        this.titleSwitcher = findViewById(R.id.tv_title);
        this.leftButton = findViewById(R.id.btn_left);
        this.rightButton = findViewById(R.id.btn_right);
        this.titleSwitcher.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        this.leftButton.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        this.rightButton.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        this.titleSwitcher.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        this.leftButton.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        this.rightButton.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        // The factories must be installed before any setText or getNextView, and showContentTitle
        // at the end of this method relies on that. TextSwitcher calls its factory to create the
        // two children it alternates between.
        this.titleSwitcher.setFactory(() -> {
            View view = createTitleView();
            return view;
        });
        this.leftButton.setFactory(() -> {
            View view = createLeftButtonView();
            return view;
        });
        this.rightButton.setFactory(() -> {
            View view = createRightButtonView();
            return view;
        });
        this.leftButton.setOnClickListener((v) -> onLeftButtonClick(v));
        this.rightButton.setOnClickListener((v) -> onRightButtonClick(v));

        // The two lists are inflated with no parent and then added to the switcher at fixed
        // indexes 0 and 1. These are the same numbers that currentPage and setIndex use.
        this.contentView = (HideAppsContentView) LayoutInflater.from(this.context).inflate(R.layout.hide_apps_content_view, null);
        this.selectView = (HideAppsSelectView) LayoutInflater.from(this.context).inflate(R.layout.hide_apps_select_view, null);
        this.contentSwitcher = findViewById(R.id.hide_apps_content_switcher);
        // The switcher also keeps direct references to both lists.
        this.contentSwitcher.contentView = this.contentView;
        this.contentSwitcher.selectView = this.selectView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentSwitcher.addView(this.contentView, 0, params);
        this.contentSwitcher.addView(this.selectView, 1, params);
        this.contentSwitcher.index = 0;
        this.contentSwitcher.setInAnimation(context, R.anim.hide_apps_content_enter);
        this.contentSwitcher.setOutAnimation(context, R.anim.hide_apps_content_exit);
        // Leaves the container on page 0 with its title and buttons set, so currentPage is valid
        // from here on.
        showContentTitle();
    }

    public void setApps(List<AppInfo> apps) {
        List<AppInfo> result = ViewUtils.sortApps(apps);
        // Unlike updateHideApps, which adds to both lists, this replaces both of them.
        this.selectView.setApps(result);
        List<AppInfo> allApps = HideAppsUtils.filterHidden(result);
        this.contentView.setApps(allApps);
    }

    public void setHideApps(List<AppInfo> hideApps){
        // Replaces only the hidden list, with no sorting or filtering and without touching the
        // picker.
        this.contentView.setApps(hideApps);
    }

    public void setTitleText(String text, boolean anim) {
        int titleColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha90white : R.color.alpha90black);
        ((MarqueeTextView)titleSwitcher.getNextView()).setTextColor(titleColor);
        // Without animation, the current view is colored and its text is set in place. The next
        // view is colored in both cases, so a later animated change shows the same color.
        if (!anim) {
            ((MarqueeTextView)titleSwitcher.getCurrentView()).setTextColor(titleColor);
            titleSwitcher.setCurrentText(text);
        } else {
            titleSwitcher.setText(text);
        }
    }

    public void setUp(AllAppsContainerView invoker) {
        // One listener built on the title bar is passed to both lists, so they share it.
        HeaderElevationScrollListener headerElevationController = new HeaderElevationScrollListener(this.titleBar);
        this.contentView.setUp(this, invoker, headerElevationController);
        this.selectView.setUp(this, invoker, headerElevationController);
    }

}
