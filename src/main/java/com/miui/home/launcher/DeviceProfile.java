/*
 * Computes launcher layout sizes for one screen orientation from resource dimensions, a grid
 * profile and the display size. The constructor reads fixed dimensions and picks the available
 * width and height by orientation. It then sizes icons and shrinks them if the rows overflow, and
 * sizes folder cells the same way. Workspace padding is derived from the current icon fields on
 * every call, so it only reflects an icon-size pass made before it. Results reach callers through
 * the public fields.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.miui.home.R;
import com.miui.home.launcher.hotseat.HotseatView;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;

public final class DeviceProfile {
    private ArrayList<Object> cachedItems;
    /**
     * Read by the transposed padding branch: a positive left inset here is added to the left
     * gutter and taken from the right side.
     */
    private Rect cachedRect;
    public int folderCellWidth;
    public int folderIconSize;
    public int hotseatHeight;
    private int hotseatGutterWidth;
    private final int pageIndicatorHeight;
    public int scaledIconWidth;
    public int iconWidth;
    public int iconHeight;
    private final int pageIndicatorGutterLeft;
    public int baseIconSize;
    public int iconPadding;
    public int basePadding;
    public int iconDrawablePadding;
    public float iconTextSizeF;
    public final int availableWidth;
    public final int availableHeight;
    private final int workspaceTopPadding;
    int hotseatTopPadding;
    private int workspaceEdgeMargin;
    public int pageOffsetX;
    private final int allAppsCaretOffset;
    private final int overviewMinIconZoneHeight;
    private final int overviewMaxIconZoneHeight;
    private final int overviewBarItemWidth;
    private final int overviewBarSpacerWidth;
    private final float overviewIconZonePercent;
    public int folderPreviewSize;
    public int folderPreviewPadding;
    public int folderChildTextSize;
    public int folderCellHeight;
    public int folderCellGap;
    public int allAppsButtonOffset;

    int hotseatOffset;
    public final DeviceProfile2 profile;
    public final boolean isLandscape;
    public final boolean isTablet;
    public final boolean isPhone;
    public final PointF scale;
    public final boolean isHotseatTransposed;
    public final Rect widgetPadding;
    public final int edgeMargin;
    private final int pageIndicatorGutterRight;
    private final int pageSpacing;
    public final int measuredWidth;
    public final int measuredHeight;
    public final int minSpringLoadedSpace;
    public int dropTargetSize;
    public float springLoadShrink;
    public int iconTextSize;
    public int iconSize;
    public int iconCellHeight;
    public final boolean isLargeTablet;
    public int allAppsSize;
    public HotseatView hotseatView;

    public DeviceProfile(Context context, DeviceProfile2 profile, Point smallestSize, Point largestSize, int width, int height, boolean landscape) {
        this.scale = new PointF(1.0f, 1.0f);
        this.cachedRect = new Rect();
        this.cachedItems = new ArrayList<>();
        this.profile = profile;
        this.isLandscape = landscape;
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        this.isTablet = resources.getBoolean(R.bool.is_tablet);
        this.isLargeTablet = resources.getBoolean(R.bool.is_large_tablet);
        this.isPhone = !this.isTablet && !this.isLargeTablet;
        this.isHotseatTransposed = resources.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        this.widgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, new ComponentName(context.getPackageName(), getClass().getName()), null);
        this.edgeMargin = resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        this.workspaceEdgeMargin = this.edgeMargin;
        this.pageIndicatorHeight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        this.pageIndicatorGutterLeft = resources.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_gutter_width_left_nav_bar);
        this.allAppsCaretOffset = resources.getDimensionPixelSize(R.dimen.all_apps_caret_workspace_offset);
        this.pageIndicatorGutterRight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_gutter_width_right_nav_bar);
        this.pageSpacing = resources.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_page_spacing);
        this.workspaceTopPadding = resources.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_top_padding);
        this.overviewMinIconZoneHeight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_overview_min_icon_zone_height);
        this.overviewMaxIconZoneHeight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_overview_max_icon_zone_height);
        this.overviewBarItemWidth = resources.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_item_width);
        this.overviewBarSpacerWidth = resources.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_spacer_width);
        this.overviewIconZonePercent = (float)resources.getInteger(R.integer.config_dynamic_grid_overview_icon_zone_percentage) / 100.0f;
        this.iconDrawablePadding = resources.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding);
        this.dropTargetSize = resources.getDimensionPixelSize(R.dimen.dynamic_grid_drop_target_size);
        this.minSpringLoadedSpace = resources.getDimensionPixelSize(R.dimen.dynamic_grid_min_spring_loaded_space);
        this.hotseatHeight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_height);
        this.hotseatTopPadding = resources.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_top_padding);
        this.hotseatOffset = 0;
        this.hotseatGutterWidth = resources.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_gutter_width);
        this.measuredWidth = width;
        this.measuredHeight = height;
        // Landscape takes the larger width and the smaller height from the two size extremes;
        // portrait takes the smaller width and the larger height.
        if (landscape) {
            this.availableWidth = largestSize.x;
            this.availableHeight = smallestSize.y;
        } else {
            this.availableWidth = smallestSize.x;
            this.availableHeight = largestSize.y;
        }
        // First pass at full scale with the drawable padding; getPaddingTotal below reads the
        // sizes set here, so this must come first.
        this.updateIconSize(1.0f, this.iconDrawablePadding, resources, displayMetrics);
        // Shrink the icons when all rows do not fit into the available height
        float requiredHeight = this.iconCellHeight * this.profile.numRows;
        float availableSpace = this.availableHeight - this.getPaddingTotal().y;
        if (requiredHeight > availableSpace) {
            // Second pass scales every icon metric by the ratio and drops the padding; e.g. 5 rows
            // of 100 px cells need 500 px, and with 450 px free the factor is 0.9.
            this.updateIconSize(availableSpace / requiredHeight, 0, resources, displayMetrics);
        }
        int labelPaddingTop = resources.getDimensionPixelSize(R.dimen.folder_label_padding_top);
        int labelPaddingBottom = resources.getDimensionPixelSize(R.dimen.folder_label_padding_bottom);
        // Label height is one line of label text plus its top and bottom padding, added once to
        // the folder grid height.
        int folderLabelHeight = LauncherUtils2.calculateTextHeight(resources.getDimension(R.dimen.folder_label_text_size)) + labelPaddingTop + labelPaddingBottom;
        this.updateFolderSize(1.0f, displayMetrics, resources);
        // Shrink the folder cells when the folder grid does not fit on screen
        int folderMargin = this.edgeMargin * 4;
        float folderHeight = this.folderCellHeight * this.profile.folderRows + folderLabelHeight;
        float heightScale = (this.availableHeight - this.getPaddingTotal().y - folderMargin) / folderHeight;
        float folderWidth = this.folderCellWidth * this.profile.folderColumns;
        // The smaller of the width and height ratios wins so both axes fit; e.g. a width ratio of
        // 1.2 and a height ratio of 0.8 give 0.8. Folders are only shrunk, never grown past base
        // size.
        float folderScale = Math.min((this.availableWidth - this.getPaddingTotal().x - folderMargin) / folderWidth, heightScale);
        if (folderScale < 1.0f) {
            this.updateFolderSize(folderScale, displayMetrics, resources);
        }
        float paddingPercent = (float)context.getResources().getInteger(R.integer.config_allAppsButtonPaddingPercent) / 100.0f;
        // Example: allAppsSize 120 px with a 25 percent padding setting gives 90, minus the
        // scale-down dimension.
        this.allAppsButtonOffset = (int)((float)this.allAppsSize * (1.0f - paddingPercent)) - context.getResources().getDimensionPixelSize(R.dimen.all_apps_button_scale_down);
        // The hotseat view is built with the final icon size, after any shrink.
        this.hotseatView = new HotseatView(context, this.iconSize);
    }

    /**
     * Sets every icon-derived field from the profile's dp and sp sizes times factor, truncating to
     * int; the base and scaled fields mirror the current values. It runs a second time when the
     * constructor shrinks icons, so every field here is rebuilt from the arguments and fixed
     * fields alone.
     */
    private void updateIconSize(float factor, int padding, Resources resources, DisplayMetrics displayMetrics) {
        this.iconSize = (int)((float)LauncherUtils2.pxFromDp(this.profile.iconSize, displayMetrics) * factor);
        this.iconTextSize = (int)((float)LauncherUtils2.pxFromSp(this.profile.iconTextSize, displayMetrics) * factor);
        this.iconPadding = padding;
        this.allAppsSize = (int)((float)LauncherUtils2.pxFromDp(this.profile.cellSize, displayMetrics) * factor);
        this.baseIconSize = this.iconSize;
        this.basePadding = this.iconPadding;
        this.iconTextSizeF = this.iconTextSize;
        this.scaledIconWidth = this.iconSize;
        // Cell height stacks icon, padding and one line of label text; the constructor multiplies
        // it by the row count.
        this.iconCellHeight = this.iconSize + this.iconPadding + LauncherUtils2.calculateTextHeight((float)this.iconTextSize);
        this.iconWidth = this.iconSize;
        this.iconHeight = this.iconSize;
        if (this.isLandscapeTransposed()) {
            this.springLoadShrink = (float)resources.getInteger(R.integer.config_workspaceSpringLoadShrinkPercentage) / 100.0f;
        } else {
            // Workspace height is what remains after the hotseat, page indicator and top padding.
            int workspaceHeight = this.availableHeight - this.hotseatHeight - this.pageIndicatorHeight - this.workspaceTopPadding;
            float reservedSpace = this.dropTargetSize + this.minSpringLoadedSpace;
            // The shrink is capped so the drop target plus the minimal free space still fit; e.g.
            // a 1000 px workspace with 300 px reserved allows at most 0.7, which wins over a
            // configured 80 percent.
            this.springLoadShrink = Math.min((float)resources.getInteger(R.integer.config_workspaceSpringLoadShrinkPercentage) / 100.0f, 1.0f - reservedSpace / (float)workspaceHeight);
        }
        this.pageOffsetX = -this.edgeMargin;
        // pageOffsetX is minus the edge margin, so the preview is the icon plus one margin on each
        // side: icon 96 and margin 8 give 112.
        this.folderPreviewSize = this.iconSize + -this.pageOffsetX * 2;
        this.folderPreviewPadding = resources.getDimensionPixelSize(R.dimen.folder_preview_padding);
    }

    /**
     * Folder cell size comes from icon size, child text size and the x and y cell padding, all
     * scaled by factor and truncated.
     */
    private void updateFolderSize(float factor, DisplayMetrics displayMetrics, Resources resources) {
        this.folderIconSize = (int)((float)LauncherUtils2.pxFromDp(this.profile.iconSize, displayMetrics) * factor);
        this.folderChildTextSize = (int)((float)resources.getDimensionPixelSize(R.dimen.folder_child_text_size) * factor);
        int textHeight = LauncherUtils2.calculateTextHeight((float)this.folderChildTextSize);
        int cellPaddingX = (int)((float)resources.getDimensionPixelSize(R.dimen.folder_cell_x_padding) * factor);
        int cellPaddingY = (int)((float)resources.getDimensionPixelSize(R.dimen.folder_cell_y_padding) * factor);
        this.folderCellWidth = this.folderIconSize + 2 * cellPaddingX;
        this.folderCellHeight = this.folderIconSize + 2 * cellPaddingY + textHeight;
        // Cell height minus icon and text leaves twice the y padding, so the gap is two thirds of
        // it: padding 12 gives 24 / 3 = 8.
        this.folderCellGap = Math.max(0, this.folderCellHeight - this.folderIconSize - textHeight) / 3;
    }

    /**
     * Sums the opposing insets into a horizontal and a vertical total.
     */
    private Point getPaddingTotal() {
        Rect padding = this.getWorkspacePadding();
        return new Point(padding.left + padding.right, padding.top + padding.bottom);
    }

    /**
     * Returns a new Rect on each call. Transposed landscape puts the hotseat on the right, tablets
     * center the grid, and all others use fixed margins.
     */
    private Rect getWorkspacePadding() {
        Rect rect = new Rect();
        if (this.isLandscapeTransposed()) {
            if (this.cachedRect.left > 0) {
                // With a positive cached left inset it is added on the left and subtracted on the
                // right, so the horizontal total is unchanged.
                rect.set(this.cachedRect.left + this.pageIndicatorGutterLeft, 0, this.hotseatHeight + this.hotseatGutterWidth - this.cachedRect.left, this.edgeMargin * 2);
                return rect;
            }
            rect.set(this.pageIndicatorGutterRight, 0, this.hotseatHeight + this.hotseatGutterWidth, this.edgeMargin * 2);
            return rect;
        }
        int bottomPadding = this.hotseatHeight + this.pageIndicatorHeight;
        if (this.isTablet) {
            int width = this.getLongerSide();
            int height = this.getShorterSide();
            // Horizontal slack beyond the icon columns, clamped between 0 and 14 percent of the
            // width; e.g. a width of 2000 caps it at 280.
            int horizontalPadding = (int)Math.min(Math.max(0, width - (this.profile.numColumns * this.scaledIconWidth + (this.profile.numColumns - 1) * this.scaledIconWidth)), (float)width * 0.14f);
            // Vertical slack after the top padding, bottom bar, rows, hotseat top padding and
            // offset; it is never negative.
            int verticalPadding = Math.max(0, height - this.workspaceTopPadding - bottomPadding - this.profile.numRows * 2 * this.iconCellHeight - this.hotseatTopPadding - this.hotseatOffset);
            int sidePadding = horizontalPadding / 2;
            int topPadding = this.workspaceTopPadding;
            int extraPadding = verticalPadding / 2;
            // Both slacks are split evenly: half to each side, and half added to the top and to
            // the bottom.
            rect.set(sidePadding, topPadding + extraPadding, sidePadding, bottomPadding + extraPadding);
            return rect;
        }
        // Phones use the edge margin on both sides and the bottom bar height below.
        rect.set(this.workspaceEdgeMargin, this.workspaceTopPadding, this.workspaceEdgeMargin, bottomPadding);
        return rect;
    }

    private int getLongerSide() {
        if (this.isLandscape) {
            return Math.max(this.measuredWidth, this.measuredHeight);
        }
        return Math.min(this.measuredWidth, this.measuredHeight);
    }

    private int getShorterSide() {
        if (this.isLandscape) {
            return Math.min(this.measuredWidth, this.measuredHeight);
        }
        return Math.max(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Returns the pixel width and height per cell, not counts: padded space divided by columns and
     * rows with integer division, e.g. (1080 - 32) / 4 = 262. Zero columns or rows throw
     * ArithmeticException.
     */
    public final Point getCellCount() {
        Point point = new Point();
        Point paddingTotal = this.getPaddingTotal();
        point.x = (this.availableWidth - paddingTotal.x) / this.profile.numColumns;
        point.y = (this.availableHeight - paddingTotal.y) / this.profile.numRows;
        return point;
    }

    /**
     * The hotseat moves to the side only when the device is landscape and the transpose resource
     * is set.
     */
    public final boolean isLandscapeTransposed() {
        return this.isLandscape && this.isHotseatTransposed;
    }
}
