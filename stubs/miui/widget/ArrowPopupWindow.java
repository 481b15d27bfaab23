package miui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for the ROM's arrow popup: a plain PopupWindow of its content's size, shown below its
 * anchor. The arrow mode is kept; no arrow is drawn.
 */
public class ArrowPopupWindow extends PopupWindow {
    private int arrowMode;

    public ArrowPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public void setArrowMode(int mode) {
        arrowMode = mode;
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
