/*
 * Shows a drop-down menu next to an anchor view, with subclasses supplying the content view, size
 * and offsets. show() replaces any open window, builds a transparent, focusable window that
 * outside touches can close, and then shifts it upward when it would run past the navigation bar.
 * The listener field is shared with subclasses, whose item clicks report through it. The dismiss
 * callback forwards to the same listener.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mi.android.globallaunches.commonlib.util.DisplayUtils;

public abstract class BasePopup implements PopMenu<String> {

    protected Context context;
    /**
     * Package-visible so that subclass click handlers can close the window after a selection. It
     * stays null until the first show().
     */
    PopupWindow popupWindow;

    public OnItemSelectedListener<String> listener;

    protected BasePopup(Context context) {
        this.context = context;
    }

    protected abstract View createContentView(Context context);

    @Override
    public final void show(View anchor) {
        final Context context = anchor.getContext();

        // Closes any window still open from an earlier show() before replacing it, which also
        // fires that window's onDismiss forwarding.
        dismiss();

        popupWindow = new PopupWindow(anchor.getContext());

        View contentView = createContentView(context);
        popupWindow.setContentView(contentView);
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside touchable and focusable, lets touches
        // outside the window and the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int y = location[1];
        int popHeight = getHeight();

        // y2 is the space left below the popup's bottom edge before the navigation bar. For
        // example, a screen height of 2000, a nav bar of 100, an anchor top of 1500 and a popup of
        // 600 give y2 = -200. The else branch then lifts the popup by 200. A y2 of 0 adds nothing.
        int y2 = DisplayUtils.getScreenHeight() - DisplayUtils.getNavigationBarHeight(anchor.getContext()) - (y + popHeight);
        int offsetY;
        if (y2 > 0) {
            offsetY = getOffsetY();
        } else {
            offsetY = getOffsetY() + y2;
        }

        // The x offset starts from the anchor's horizontal centre. With the subclasses'
        // -itemWidth, the popup's left edge sits one item width to the left of that centre.
        popupWindow.showAsDropDown(anchor, getOffsetX() + anchor.getWidth() / 2, offsetY);
    }

    @Override
    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public final void setListener(OnItemSelectedListener<String> listener) {
        this.listener = listener;
    }

    protected abstract int getOffsetY();

    protected abstract int getOffsetX();

    protected abstract int getHeight();
}
