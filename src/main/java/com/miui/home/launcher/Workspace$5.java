/*
 * Runnable that puts a resize frame over a widget view. It builds an AppWidgetResizeFrame for the
 * view and its cell layout, adds the frame to the launcher's drag layer at a custom position, and
 * records it in the drag layer's resizeFrames list before snapping it to the widget.
 */
package com.miui.home.launcher;

final class Workspace$5 implements Runnable {
    final Workspace workspace;
    final BaseItemInfo itemInfo;
    final LauncherAppWidgetHostView view;
    final CellLayout layout;

    Workspace$5(Workspace workspace, BaseItemInfo itemInfo, LauncherAppWidgetHostView view, CellLayout layout) {
        this.workspace = workspace;
        this.itemInfo = itemInfo;
        this.view = view;
        this.layout = layout;
    }

    @Override
    public final void run() {
        DragLayer dragLayer = this.workspace.launcher.dragLayer;
        LauncherAppWidgetHostView view = this.view;
        CellLayout layout = this.layout;
        AppWidgetResizeFrame frame = new AppWidgetResizeFrame(dragLayer.getContext(), view, layout, dragLayer);
        DragLayer.LayoutParams layoutParams = new DragLayer.LayoutParams();
        layoutParams.customPosition = true;
        dragLayer.addView(frame, layoutParams);
        // The frame is recorded in resizeFrames as well as added as a child, so the drag layer can
        // reach it later.
        dragLayer.resizeFrames.add(frame);
        frame.snapToWidget(false);
    }
}
