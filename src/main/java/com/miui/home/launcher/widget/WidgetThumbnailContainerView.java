/*
 * A container for the widget picker that holds an edit-mode top menu above a WidgetThumbnailView
 * list. onFinishInflate finds both children and makes the menu taller. The setters forward to the
 * list, so they work only after inflation. Each time the container becomes visible, its background
 * is recolored from the current wallpaper.
 */
package com.miui.home.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.EditModeTopMenu;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.util.LauncherUtils2;

public class WidgetThumbnailContainerView extends LinearLayout {
    /**
     * Mask color from resources, used to tint the color taken from the wallpaper and as the
     * fallback background.
     */
    private int backgroundMask;
    private EditModeTopMenu editModeTopMenu;
    public WidgetThumbnailView widgetThumbnailView;
    private WallpaperManager wallpaperManager;

    public WidgetThumbnailView getWidgetThumbnailView() {
        return this.widgetThumbnailView;
    }

    public WidgetThumbnailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.wallpaperManager = WallpaperManager.getInstance(context);
        this.backgroundMask = getResources().getColor(R.color.widget_thumbnail_view_bg_mask);
    }

    public WidgetThumbnailContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetThumbnailContainerView(Context context) {
        this(context, null);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.editModeTopMenu = (EditModeTopMenu) findViewById(R.id.widget_edit_top_menu);
        setOnFullScreenChanged();
        ViewGroup.LayoutParams layoutParams = this.editModeTopMenu.getLayoutParams();
        int height = layoutParams.height;
        // The menu grows by the status-bar height when shouldUseStatusBarHeight is true, otherwise
        // by dp36. For example, a 120 px menu with a 72 px status bar becomes 192 px.
        layoutParams.height = height + (LauncherUtils2.shouldUseStatusBarHeight() ? LauncherUtils2.getStatusBarHeight(getContext()) : getResources().getDimensionPixelSize(R.dimen.dp36));
        this.widgetThumbnailView = (WidgetThumbnailView) findViewById(R.id.widget_list_view);
    }

    public void setDragController(DragController controller) {
        this.widgetThumbnailView.setDragController(controller);
    }

    public void setLauncher(Launcher launcher) {
        this.widgetThumbnailView.setLauncher(launcher);
    }

    public void setOnFullScreenChanged() {
        // The menu shows on any non-MIUI system; on MIUI it shows only when LauncherConfig enables
        // the edit top menu.
        if (!LauncherUtils2.isMiuiSystem() || LauncherConfig.isEditTopMenuEnabled()) {
            this.editModeTopMenu.setVisibility(View.VISIBLE);
        } else {
            this.editModeTopMenu.setVisibility(View.GONE);
        }
    }

    public void setScreenType(int type) {
        this.widgetThumbnailView.setScreenType(type);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            int backgroundColor;
            // Any failure reading or processing the wallpaper falls back to the plain mask color.
            try {
                backgroundColor = LauncherUtils2.applyMaskColor(LauncherUtils2.processWallpaper(this.wallpaperManager.getDrawable()), this.backgroundMask);
            } catch (Exception e) {
                backgroundColor = this.backgroundMask;
            }
            setBackgroundColor(backgroundColor);
            // Runs after the color has been taken and tells the manager to forget the wallpaper it
            // loaded for this.
            this.wallpaperManager.forgetLoadedWallpaper();
        }
    }
}
