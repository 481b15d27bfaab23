/*
 * Shows a scaled-down live copy of one workspace screen (a CellScreen) inside an ImageView and
 * accepts items dragged onto it. setCellLayoutThumbnail or setContent must run before any draw or
 * drag callback, because they fill the screen, cell layout, launcher, border and transform fields
 * that onDraw and canDrop read. onDraw paints the real screen through a translate-then-scale
 * transform, and canDrop uses the same transform to work out where a dropped item should fly to on
 * screen. Drag state goes to the paired ThumbnailContainerBorder for highlight animation and to
 * the CellLayout for cell bookkeeping.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.ViewUtils;

@SuppressLint({"AppCompatCustomView"})
public class ThumbnailContainer extends ImageView implements DropTarget, DropTarget.DropAnnouncer {
    private CellScreen content;
    private float contentHeight;
    private float contentWidth;
    // Starts true, so the first buildDrawingCache call builds a cache even during a drag; it is
    // cleared after each build and can be set again through setForceRebuildCache.
    private boolean forceRebuildCache = true;
    // Worked out once per drag group, on its first item in canDrop, and reused for the group's
    // remaining items.
    private boolean needsDropPlacement;
    private CellLayout cellLayout;
    private Launcher launcher;
    private ThumbnailContainerBorder border;
    // Reused buffer for this view's top-left corner in drag-layer coordinates, filled in canDrop.
    private int[] location = new int[2];
    // Uniform scale and letterbox offsets that map content pixels onto the thumbnail; setContent
    // always gives scaleX and scaleY the same value.
    private float scaleX;
    private float scaleY;
    private float translateX;
    private float translateY;
    // Posted with a 500 ms delay in onDragStart and removed in onDragEnter; when it runs it
    // scrolls the workspace to this screen only if the workspace is not already scrolling.
    private Runnable scrollToContentRunnable = new Runnable() {
        @Override
        public final void run() {
            Workspace workspace = MainApplication.getLauncher().workspace;
            if (!workspace.isScrolling()) {
                workspace.scrollToScreen(content);
            }
        }
    };

    public ThumbnailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailContainer(Context context) {
        super(context);
    }

    public ThumbnailContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Builds the accessibility text with a one-based page number, so page index 2 is announced as
    // 3.
    private String getDragEnterAnnouncement(int pageIndex) {
        return getResources().getString(R.string.announce_for_drag_enter_workspace_thumbnail, new Object[]{Integer.valueOf(pageIndex + 1)});
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return this;
    }

    @Override
    public final boolean isDropEnabled() {
        return true;
    }

    @Override
    public final void onDragEnd() {
        cellLayout.resetDragState();
    }

    // Highlights the border, schedules the workspace scroll unless a folder is open, and marks the
    // cell layout as dragged over; setDragOver gets false only when the layout already holds this
    // group's drag info and a drop cell can be found.
    @Override
    public final void onDragStart(DragGroup dragGroup) {
        setOnDragOverScreen(true);
        if (!this.launcher.isFolderShowing()) {
            postDelayed(this.scrollToContentRunnable, 500);
        }
        if (this.cellLayout.hasDragInfo(dragGroup) && this.cellLayout.findDropCell(dragGroup) != null) {
            this.cellLayout.setDragOver(dragGroup, false);
        } else {
            this.cellLayout.setDragOver(dragGroup, true);
        }
        this.cellLayout.refreshLayout();
        // Reads the launcher again instead of the field and skips the announcement when it is
        // null; the page index is captured once and the lambda builds the text.
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            final int pageIndex = launcher.workspace.getScreenIndex(this.cellLayout.getScreenId());
            Utilities.announceForAccessibility(() -> getDragEnterAnnouncement(pageIndex));
        }
    }

    @Override
    public final void onDragEnter(DragGroup dragGroup) {
        // Reverses what onDragStart set up: it removes the highlight, cancels a pending scroll and
        // clears the cell layout's drag state.
        setOnDragOverScreen(false);
        removeCallbacks(this.scrollToContentRunnable);
        this.cellLayout.clearDragState();
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        // While a drag is running, the existing cache is kept unless a rebuild was forced, so the
        // thumbnail is not re-rendered on every frame; with no launcher set this counts as not
        // dragging and always rebuilds.
        boolean isDragging = this.launcher != null && this.launcher.dragController.isDragging();
        if (!isDragging || this.forceRebuildCache) {
            super.buildDrawingCache(autoScale);
            this.forceRebuildCache = false;
        }
    }

    @Override
    public final void onDragLeave(DragGroup dragGroup) {
    }

    @Override
    public final boolean acceptDrop(DragGroup dragGroup) {
        return true;
    }

    // This method does the placement itself: it picks a cell, points the drag view at that cell's
    // spot on the thumbnail, and adds or re-lays out the icon in the cell layout, returning true
    // only when all of that happened.
    @Override
    public final boolean canDrop(DragGroup dragGroup) {
        // Refuses at once if the screen has fewer empty cells than items still left in the group,
        // for example 2 empty cells and 3 remaining items.
        if (this.cellLayout.getEmptyCellsNum() < dragGroup.getRemainingCount()) {
            return false;
        }
        // On the group's first item, placement is needed if any non-null item comes from another
        // screen or from a container other than the desktop; if every item already sits on this
        // screen's desktop, every item of the group is refused.
        if (dragGroup.isFirst()) {
            this.needsDropPlacement = false;
            for (int i = 0; i < dragGroup.dragViews.length; i++) {
                BaseItemInfo info = dragGroup.getDragInfoAt(i);
                if (info != null && (this.cellLayout.getScreenId() != info.screenId || LauncherSettings.Favorites.CONTAINER_DESKTOP != info.container)) {
                    this.needsDropPlacement = true;
                    break;
                }
            }
        }
        if (!this.needsDropPlacement) {
            return false;
        }
        DragView dragView = dragGroup.getCurrentView();
        final ItemInfo baseItemInfo = dragGroup.getCurrentDragInfo();
        dragGroup.dropMode = 0;
        int[] dropCellXY = this.cellLayout.findDropCell(dragGroup);
        if (dropCellXY == null) {
            return false;
        }
        baseItemInfo.cellX = dropCellXY[0];
        baseItemInfo.cellY = dropCellXY[1];
        baseItemInfo.screenId = this.cellLayout.getScreenId();
        // The drag view becomes a fake-target animation that shrinks to the icon size on the
        // thumbnail (thumbnail scale times the cell layout's own scale), with its pivot at the
        // top-left so the target offset marks the icon's corner.
        dragView.setSourceView(this);
        dragView.setFakeTargetMode();
        dragView.setTargetScale(this.scaleX * this.cellLayout.getScaleX());
        dragView.setDragVisualizeOffset(0, 0);
        dragView.setPivotY(0.0f);
        dragView.setPivotX(0.0f);
        int cellX = dropCellXY[0];
        int cellY = dropCellXY[1];
        BaseItemInfo dragInfo = dragGroup.getCurrentDragInfo();
        float[] targetOffset = null;
        if (dragInfo != null) {
            CellLayout.CellLayoutParams params = new CellLayout.CellLayoutParams();
            this.cellLayout.setupLayoutParam(cellX, cellY, dragInfo, false, params);
            // The target is this view's drag-layer position plus the letterbox offset, plus the
            // cell's layout position scaled by both the thumbnail and the cell layout scale, plus
            // the pivot shift below.
            ViewUtils.mapPointToAncestor(this, this.launcher.dragLayer, this.location, true);
            targetOffset = new float[2];
            // The cell layout is scaled about its centre, so its content moves inward by half the
            // shrunk width; for example, a cell layout scaleX of 0.9, thumbnail scale 0.2 and
            // width 1000 give (0.1 / 2) * 0.2 * 1000 = 10 px.
            float cellLayoutSX = (1.0f - this.cellLayout.getScaleX()) / 2.0f * this.scaleX * this.content.getWidth();
            // The getHeight factors cancel, leaving (1 - scaleY) * contentHeight / 2 * thumbnail
            // scale, which matches the contentHeight / 2 pivot set in onDraw.
            float cellLayoutSY = (1.0f - this.cellLayout.getScaleY()) * (this.contentHeight / 2.0f / this.content.getHeight()) * this.scaleY * this.content.getHeight();
            targetOffset[0] = this.location[0] + this.translateX + params.x * (this.scaleX * this.cellLayout.getScaleX()) + cellLayoutSX;
            targetOffset[1] = this.location[1] + this.translateY + params.y * (this.scaleY * this.cellLayout.getScaleY()) + cellLayoutSY;
        }
        dragView.setTargetOffset(targetOffset);
        // Only applications, shortcuts, deep shortcuts, type 11, app widgets, gadgets and folders
        // with an id other than -1 are placed; any other item is refused here.
        if (baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && baseItemInfo.itemType != 11 && baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_GADGET
                && (baseItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_FOLDER || baseItemInfo.id == -1L)) {
            return false;
        }
        // Shortcut and folder items drop their old icon reference and get a new icon built by the
        // launcher for this cell layout; other items reuse the drag view's content.
        View icon = dragGroup.getCurrentView().getContent();
        if (dragGroup.getCurrentDragInfo() instanceof ShortcutInfo2) {
            ((ShortcutInfo2) dragGroup.getCurrentDragInfo()).setIconView((ShortcutIcon) null);
            icon = this.launcher.createItemIcon(this.cellLayout, baseItemInfo);
        } else if (dragGroup.getCurrentDragInfo() instanceof FolderInfo) {
            ((FolderInfo) dragGroup.getCurrentDragInfo()).folderIcon = null;
            icon = this.launcher.createItemIcon(this.cellLayout, baseItemInfo);
        }
        // The icon is marked as a desktop item and laid out as dropped rather than dragging; it is
        // added if it has no parent yet, otherwise its place in the cell layout is refreshed.
        CellLayout.getItemInfo(icon).container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        CellLayout.CellLayoutParams layoutParams = (CellLayout.CellLayoutParams) icon.getLayoutParams();
        layoutParams.isDragging = false;
        layoutParams.isDropped = true;
        if (icon.getParent() == null) {
            this.cellLayout.addView(icon, -1, layoutParams);
        } else {
            icon.requestLayout();
            this.cellLayout.updateChildLayout(icon, false);
        }
        if (icon instanceof ShortcutIcon) {
            ((ShortcutIcon) icon).setEditMode(this.cellLayout.launcher.isNotLoadingState());
        }
        // Fades the placed icon in over 300 ms with the cell layout's interpolator.
        icon.setAlpha(0.0f);
        icon.animate().alpha(1.0f).setDuration(300).setInterpolator(this.cellLayout.interpolator);
        // When the drag view is removed, the item's onRemoved hook runs.
        dragView.setOnRemoveCallback(new Runnable() {
            @Override
            public final void run() {
                baseItemInfo.onRemoved();
            }
        });
        return true;
    }

    @Override
    public final String getDropAnnouncement(DragGroup dragGroup) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            return launcher.workspace.getDropAnnouncement(dragGroup);
        }
        // Empty announcement when no launcher is available.
        return "";
    }

    @Override
    public final DropTarget findDropTarget(DragGroup dragGroup) {
        // No nested drop target is offered inside the thumbnail.
        return null;
    }

    @Override
    public final void onDrop(DragGroup dragGroup) {
        // Placement already happened in canDrop, so this only lets the cell layout finish the
        // drop.
        this.cellLayout.finishDrop();
    }

    public CellScreen getContent() {
        return this.content;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.content != null) {
            // Translate before scale, so the offsets are in thumbnail pixels and only the content
            // is shrunk.
            canvas.translate(this.translateX, this.translateY);
            canvas.scale(this.scaleX, this.scaleY);
            // For the duration of the draw, the cell layout is flagged as drawn in a thumbnail and
            // its pivot is moved to the centre of the visible content; both are restored
            // afterwards so the live workspace keeps its own pivot.
            this.cellLayout.setIsDrawingInThumbnailView(true);
            float px = this.cellLayout.getPivotX();
            float py = this.cellLayout.getPivotY();
            this.cellLayout.setPivotX(this.contentWidth / 2.0f);
            this.cellLayout.setPivotY(this.contentHeight / 2.0f);
            this.content.draw(canvas);
            this.cellLayout.setPivotX(px);
            this.cellLayout.setPivotY(py);
            this.cellLayout.setIsDrawingInThumbnailView(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so this view is rendered in software.
        setLayerType(1, null);
    }

    // Fits the screen, minus the bottom bar height, into width by height with one uniform scale
    // and centres it along the axis with spare room; for example, content 1080 wide and 2000 tall
    // in 216 by 300 gives 0.2 and 0.15, so the scale is 0.15 and translateX = (216 - 162) / 2 =
    // 27. borderView must be a ThumbnailContainerBorder.
    public void setCellLayoutThumbnail(CellScreen content, int width, int height, View borderView) {
        float translateY;
        float translateX;
        this.contentWidth = (float) content.getWidth();
        this.contentHeight = ((float) content.getHeight()) - LauncherUtils2.getBottomBarHeight();
        float widthScale = ((float) width) / this.contentWidth;
        float heightScale = ((float) height) / this.contentHeight;
        float scale = Math.min(widthScale, heightScale);
        if (scale == heightScale) {
            translateX = (((float) width) - (this.contentWidth * scale)) / 2.0f;
            translateY = 0.0f;
        } else {
            translateX = 0.0f;
            translateY = (((float) height) - (this.contentHeight * scale)) / 2.0f;
        }
        setContent(content, scale, translateX, translateY, (ThumbnailContainerBorder) borderView);
    }

    // Stores the screen and its transform and looks up the cell layout and launcher; every draw
    // and drag method depends on these being set first.
    public void setContent(CellScreen content, float scale, float translateX, float translateY, ThumbnailContainerBorder border) {
        this.content = content;
        this.cellLayout = content.getCellLayout();
        this.scaleX = scale;
        this.scaleY = scale;
        this.translateX = translateX;
        this.translateY = translateY;
        this.launcher = MainApplication.getLauncher();
        this.border = border;
    }

    public void setForceRebuildCache(boolean forceRebuildCache) {
        this.forceRebuildCache = forceRebuildCache;
    }

    public void setIsCurrentScreen(boolean isCurrentScreen) {
        // Animates the border by default.
        setIsCurrentScreen(isCurrentScreen, true);
    }

    public void setIsCurrentScreen(boolean isCurrentScreen, boolean needAnim) {
        this.border.setIsCurrentScreen(isCurrentScreen, needAnim);
    }

    public void setOnDragOverScreen(boolean onDragOverScreen) {
        this.border.setOnDragOverScreen(onDragOverScreen);
    }
}
