/*
 * Shows one thumbnail per workspace screen, skipping screens excluded from preview, rebuilt from
 * the workspace set by setResource whenever the strip is shown or refreshed. While an item is
 * dragged, the strip acts as a drop target only to find the thumbnail under the touch point; it
 * declines drops itself and returns that thumbnail as the target. As a scroll controller it turns
 * the strip by pageStep screens when the drag holds in its edge zone. Without setResource, the
 * strip stays empty.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.miui.home.R;

import java.util.ArrayList;

/**
 * The strip of screen thumbnails shown while an item is dragged in edit mode. A thumbnail under the
 * finger takes the drop and puts the item on its screen; holding at an edge turns the strip.
 */
public class WorkspaceThumbnailView extends ThumbnailView implements DropTarget, ScrollController {
    private Workspace workspace;
    private DragController dragController;
    public boolean isAttached;
    private final int scrollZone;

    public WorkspaceThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspaceThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 24 dp converted to pixels, for example 72 px at density 3.0; this is the width of the
        // edge zone returned by getScrollZone.
        scrollZone = (int) (24 * context.getResources().getDisplayMetrics().density);
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
    }

    public void setResource(Workspace workspace) {
        this.workspace = workspace;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shows the strip with the thumbnails built afresh, or hides it, playing the animation. */
    public void setShowing(boolean showing, Animation animation) {
        if (showing) {
            rebuildItems();
            setVisibility(VISIBLE);
            if (workspace != null) {
                // The strip's screen is set pageStep/2 before the workspace's current screen, so
                // with pageStep 4 and screen 5 it is 3; max keeps early screens from going below
                // 0.
                setCurrentScreen(Math.max(workspace.getCurrentScreenIndex() - pageStep / 2, 0));
            }
        } else {
            setVisibility(INVISIBLE);
        }
        if (animation != null) {
            startAnimation(animation);
        }
    }

    /** One thumbnail per screen of the workspace, the current one marked. */
    @Override
    public void rebuildItems() {
        // Screens are cleared before the null check, so a missing workspace leaves an empty strip
        // rather than old thumbnails.
        removeAllScreens();
        if (workspace == null) {
            return;
        }
        int width = getResources().getDimensionPixelSize(R.dimen.workspace_thumbnail_width);
        int height = getResources().getDimensionPixelSize(R.dimen.workspace_thumbnail_height);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            CellScreen screen = workspace.getCellScreen(i);
            // Skipping screens makes strip positions differ from workspace indices, so the tag
            // holds the screen id while the description still numbers screens by workspace index.
            if (screen == null || screen.getCellLayout().isExcludedFromPreview()) {
                continue;
            }
            ThumbnailContainerBorder item = (ThumbnailContainerBorder) inflater.inflate(R.layout.workspace_preview_item, this, false);
            ThumbnailContainer container = item.getThumbnailContainer();
            container.setCellLayoutThumbnail(screen, width, height, item);
            container.setTag(screen.getCellLayout().getScreenId());
            container.setContentDescription(getResources().getString(R.string.content_description_workspace_thumbnail_item, String.valueOf(i + 1)));
            container.setIsCurrentScreen(i == workspace.getCurrentScreenIndex(), false);
            items.add(item);
        }
        addScreens(items);
    }

    /** The thumbnails follow the screens again while the strip shows. */
    public void refresh() {
        if (getVisibility() == VISIBLE) {
            // The position is saved before the rebuild and restored after it, so the visible part
            // of the strip stays put.
            int current = currentScreen;
            rebuildItems();
            setCurrentScreen(current);
        } else {
            invalidate();
        }
    }

    public ThumbnailContainer getScreenThumbnail(int index) {
        View item = getScreen(index);
        // Returns null for a view of any other type, and findDropTarget passes that null on.
        return item instanceof ThumbnailContainerBorder ? ((ThumbnailContainerBorder) item).getThumbnailContainer() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drag runs the strip never intercepts, so the drag's touches are not taken over
        // by the strip's own scrolling.
        return (dragController == null || !dragController.isDragging()) && super.onInterceptTouchEvent(ev);
    }

    // --- drop target: the thumbnail under the finger takes the drop ---

    @Override
    public DropTarget findDropTarget(DragGroup dragGroup) {
        // Adding the scroll offset moves the touch into the children's layout coordinates, so a
        // touch at 100 with scroll 600 tests x 700; y is used unshifted.
        int x = dragGroup.touchX + getScrollX();
        for (int i = 0; i < getScreenCount(); i++) {
            View item = getScreen(i);
            if (x >= item.getLeft() && x < item.getRight() && dragGroup.touchY >= item.getTop() && dragGroup.touchY < item.getBottom()) {
                return getScreenThumbnail(i);
            }
        }
        return null;
    }

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        // The strip itself never takes a drop; findDropTarget hands the drag to the thumbnail
        // under the finger instead.
        return false;
    }

    @Override
    public boolean canDrop(DragGroup dragGroup) {
        return false;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are considered only while the strip and every ancestor are visible.
        return isShown();
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
    }

    @Override
    public void onDragStart(DragGroup dragGroup) {
    }

    @Override
    public void onDrop(DragGroup dragGroup) {
    }

    // --- scrolling while dragging ---

    @Override
    public boolean canScroll(int x, int y, int direction) {
        // Direction 0 is checked against the left bound and any other value against the right
        // bound.
        return direction == 0 ? getScrollX() > getScrollLeftBound() : getScrollX() < getScrollRightBound();
    }

    @Override
    public void onScrollCancel() {
        // Cancel snaps back by pageStep screens and finish snaps forward by pageStep, both counted
        // from currentScreen.
        snapToScreen(currentScreen - pageStep);
    }

    @Override
    public void onScrollFinished() {
        snapToScreen(currentScreen + pageStep);
    }

    @Override
    public void onScrollStart(MotionEvent motionEvent, int direction) {
    }

    @Override
    public void onScrollMove(MotionEvent motionEvent, int direction) {
    }

    @Override
    public void onScrollEnd(MotionEvent motionEvent, int direction) {
    }

    @Override
    public int getScrollZone() {
        return scrollZone;
    }
}
