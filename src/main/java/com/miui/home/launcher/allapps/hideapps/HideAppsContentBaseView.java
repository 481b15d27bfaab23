/*
 * Shared base for the two app lists in the hidden-apps area, one per subclass. Each owns an
 * AllAppsCategoryController that holds the apps and a normal all-apps container view that displays
 * them. Add, remove and set calls go straight to the controller. setUp later binds the display
 * container to that controller, the all-apps view and a header elevation listener that the lists
 * share. Clicks are handed to the launcher and then recorded by the analytics helper.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.HeaderElevationScrollListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 *
 * 这个类对应隐藏应用和选择应用列表， 实现了对两个列表的管理和操作。
 */
public abstract  class HideAppsContentBaseView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    protected HideAppsContentContainerView parentContainer;    // 包含此view的container

    protected Launcher launcher;

    protected AllAppsNormalContainerView normalContainer;

    /**
     * 与此View关联的AllAppsContainerView
     */
    protected AllAppsContainerView allAppsContainer;

    protected AllAppsCategoryController listManager;           // 对Apps的一些操作在这里实现

    public HideAppsContentBaseView(Context context) {
        this(context, null);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.launcher = Launcher.fromContext(context);
        // Each instance creates its own controller, so the hidden list and the picker keep
        // separate app lists.
        this.listManager = new AllAppsCategoryController(context);
    }

    public void addApps(List<AppInfo> apps) {
        this.listManager.addApps(apps);
    }

    /**
     * The result is read only in setUp, where it is passed to the display container.
     */
    public boolean isSelecting() {
        return false;
    }

    public void updateColors() {
        if (SystemUtil.isLauncherInDarkMode()) {
            normalContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            normalContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.all_apps_container_bg));
        }
    }

    public void removeApps(List<AppInfo> apps) {
        this.listManager.removeApps(apps);
    }

    public List<AppInfo> getApps(){
        // Returns the controller's own list field, not a copy, so callers see later changes to it.
        return this.listManager.apps;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The launcher handles the click first; the tracking call only records it.
        this.launcher.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // normalContainer exists only after this lookup, so setUp and updateColors must not run
        // earlier. The background set just below is the light one whatever the dark-mode setting,
        // and updateColors replaces it later.
        this.normalContainer = findViewById(R.id.hide_apps_normal_container_view);
        // A grid page has no category view, so the hidden list is never shown by category.
        this.normalContainer.setBackgroundColor(getResources().getColor(R.color.all_apps_container_bg));
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    public void setApps(List<AppInfo> apps) {
        this.listManager.setApps(apps);
    }

    public void setUp(HideAppsContentContainerView parentContainer, AllAppsContainerView invoker, HeaderElevationScrollListener headerElevationController) {
        this.parentContainer = parentContainer;
        this.allAppsContainer = invoker;
        // The view passes itself as both the click and the long-click listener, along with its own
        // controller and the isSelecting() result.
        this.normalContainer.setUp(this.listManager, this.allAppsContainer, this,this, this.isSelecting(), true);
        this.normalContainer.setElevationController(headerElevationController);
    }
}
