/*
 * Draws a framed background over a home-screen widget inside the drag layer; snapToWidget copies
 * the widget's drag-layer position and scaled size into the frame's drag-layer params, so the
 * frame must already be added to the drag layer with those params before it is called.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.widget.FrameLayout;

import com.miui.home.R;

/** The frame shown around a widget on the home screen in the drag layer, over its bounds. */
public class AppWidgetResizeFrame extends FrameLayout {
    private final LauncherAppWidgetHostView widgetView;
    private final DragLayer dragLayer;

    public AppWidgetResizeFrame(Context context, LauncherAppWidgetHostView widgetView, CellLayout cellLayout, DragLayer dragLayer) {
        super(context);
        this.widgetView = widgetView;
        this.dragLayer = dragLayer;
        setBackgroundResource(R.drawable.widget_resize_frame);
    }

    /** Moves the frame onto the widget's bounds. */
    public void snapToWidget(boolean animate) {
        int[] loc = new int[2];
        // loc receives the widget's top-left in drag-layer coordinates; the returned scale turns
        // its own size into drag-layer pixels, e.g. a 200 px wide widget at scale 0.9 gives a 180
        // px frame.
        float scale = dragLayer.getLocationInDragLayer(widgetView, loc, false);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        int width = (int) (widgetView.getWidth() * scale);
        int height = (int) (widgetView.getHeight() * scale);
        lp.x = loc[0];
        lp.y = loc[1];
        lp.width = width;
        lp.height = height;
        if (animate) {
            setAlpha(0);
            animate().alpha(1).setDuration(150).start();
        }
        requestLayout();
    }
}
