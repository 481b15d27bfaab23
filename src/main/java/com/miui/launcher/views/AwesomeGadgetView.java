/*
 * Shows a scripted screen-element scene in a view and passes touches to its root. Touches can be
 * limited to a button element named "clickable_area". The constructor looks that element up once,
 * and onTouchEvent then keeps the parent's intercept setting in step with the root's request.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.view.MotionEvent;

import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.ButtonScreenElement;

public class AwesomeGadgetView extends MiAdvancedView {

    /**
     * Stays null when the lookup fails or finds nothing, and null counts every touch as inside.
     */
    private ButtonScreenElement mClickableArea;

    public AwesomeGadgetView(Context context, ScreenElementRoot root) {
        this(context, root, null);
    }

    public AwesomeGadgetView(Context context, ScreenElementRoot root, RenderThread renderThread) {
        super(context, root, renderThread);

        try {
            mClickableArea = (ButtonScreenElement) mRoot.findElement("clickable_area");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRoot != null) {
            boolean needDisallowInterceptTouchEvent = mRoot
                    .needDisallowInterceptTouchEvent();
            // The inherited flag records the last value sent, so the parent is told only when the
            // root's request changes.
            if (mNeedDisallowInterceptTouchEvent != needDisallowInterceptTouchEvent) {
                getParent().requestDisallowInterceptTouchEvent(
                        needDisallowInterceptTouchEvent);
                mNeedDisallowInterceptTouchEvent = needDisallowInterceptTouchEvent;
            }

            // Only forward touches inside the clickable area, if one is defined
            if (mClickableArea == null || mClickableArea.touched(event.getX(), event.getY())) {
                // obtain makes a new event, so the posted copy keeps its data after this call
                // returns.
                mRoot.postMessage(MotionEvent.obtain(event));

                return true;
            }
        }
        // Returning false for a touch that starts outside the area lets the framework stop sending
        // the rest of that gesture here.
        return false;
    }
}
