/*
 * A list of widget thumbnails used to place widgets on the workspace. A tap gives the cell to the
 * launcher's drag controller to drop on the workspace. A long press starts a drag from the cell's
 * preview image, enlarged by a tenth. While isLockScreenCellsSwitchOn is true, both only show a
 * locked notice. setLauncher creates the adapter and setDragController supplies the controller
 * used by long press.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.DragSource;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragGroup;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WidgetThumbnailView extends ListView implements View.OnClickListener, View.OnLongClickListener, DragSource {
    public WidgetListAdapter adapter;
    private DragController dragController;
    private Launcher launcher;
    private Context context;
    /**
     * Last value passed to setCameraDistance, starting at 0, so a first call with 0 does nothing.
     */
    private float cameraDistance = 0.0f;
    private final int[] location = new int[2];

    @Override
    public final void onDropCompleted(DropTarget dropTarget, DragGroup dragObject) {
    }

    public WidgetThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v instanceof WidgetCell) {
            if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                LauncherUtils2.notifyCellsLocked(getContext());
            } else {
                // The cell's tag is replaced with its copy() before the drop, which uses
                // launcher.dragController rather than the field set by setDragController.
                v.setTag(((ItemInfo) v.getTag()).copy());
                this.launcher.dragController.dragAndDropTo(new View[]{v}, new DragSource[]{this}, this.launcher.workspace, 2, 0);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reloads the widget groups and reattaches the adapter; it needs setLauncher to have run
     * first.
     */
    public final void updateAdapter() {
        this.adapter.bindWidgetGroups(this.adapter.loadWidgetGroups());
        setAdapter(this.adapter);
    }

    public long getContainerId() {
        return 0;
    }

    public void setCameraDistance(float distance) {
        if (distance != this.cameraDistance) {
            this.cameraDistance = distance;
            super.setCameraDistance(this.cameraDistance);
        }
    }

    public boolean onLongClick(View v) {
        if (!(v instanceof WidgetCell)) {
            return false;
        }
        // Returns true even when locked, so the long press counts as handled.
        if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
            LauncherUtils2.notifyCellsLocked(getContext());
            return true;
        }
        WidgetCell cell = (WidgetCell) v;
        Drawable thumb = cell.previewView.getDrawable();
        // No preview image means nothing to drag, so returning false leaves the long press
        // unhandled.
        if (thumb == null) {
            return false;
        }
        ItemInfo mWidgetInfo = (ItemInfo) cell.getTag();
        Rect bds = thumb.copyBounds();
        cell.previewView.getLocationOnScreen(this.location);
        int startX = this.location[0];
        int startY = this.location[1];
        RectF mapedRectF = new RectF();
        cell.previewView.getImageMatrix().mapRect(mapedRectF, new RectF(bds));
        // The drag image is the preview as displayed, scaled by 1.1: a preview mapped to 200 by
        // 100 drags as 220 by 110. The start point is the preview's screen position plus the
        // mapped left and top offsets.
        thumb.setBounds(0, 0, (int) (mapedRectF.width() * 1.1f), (int) (mapedRectF.height() * 1.1f));
        startX = (int) (((float) startX) + mapedRectF.left);
        startY = (int) (((float) startY) + mapedRectF.top);
        launcher.setState(7, new Runnable() {
            public final void run() {
                if (dragController.isDragging()) {
                    launcher.switchToState(9);
                }
            }
        });
        this.dragController.startDragFromDrawable(thumb, false, mWidgetInfo.copy(), startX, startY, 0.0f, this);
        // Restores the original bounds once the drag has started, so the preview in the list keeps
        // its size.
        thumb.setBounds(bds);
        launcher.showWidgetThumbnails(false);
        return true;
    }

    public void setDragController(DragController controller) {
        this.dragController = controller;
    }

    public void setLauncher(Launcher l) {
        this.launcher = l;
        this.adapter = new WidgetListAdapter(this.context, this, this.launcher, this);
    }

    public void setScreenType(int type) {
        // Ignored until setLauncher has created the adapter.
        if (this.adapter != null) {
            this.adapter.loadMode = type;
        }
    }

    public WidgetThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Long clicks on the list itself reach onLongClick, which returns false because the list
        // is not a WidgetCell.
        setOnLongClickListener(this);
    }

    @Override
    public final void onDragCanceled(DragGroup dragObject) {
    }
}
