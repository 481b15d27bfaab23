/*
 * Wraps a dialog that has already been built, finding its message text, cancel button and icon
 * views once so callers can set the message or the dismiss listener. When SystemUtil.isFodDevice()
 * is true, the icon is hidden but keeps its layout space.
 */
package com.miui.home.launcher.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.widget.CommonDialog;

public final class FingerprintDialogView {
    public CommonDialog dialog;
    private TextView messageView;
    public TextView cancelButton;
    private ImageView iconView;

    public FingerprintDialogView(CommonDialog dialog) {
        this.dialog = dialog;
        this.messageView = dialog.findViewById(R.id.confirm_fingerprint_view_msg);
        this.cancelButton = dialog.findViewById(R.id.btn_cancel);
        this.iconView = dialog.findViewById(R.id.confirm_fingerprint_icon);
        if (SystemUtil.isFodDevice()) {
            Rect rect = SystemUtil.getFodLoc();
            // With no location rectangle, the icon keeps its layout size and is still hidden
            // below.
            if (rect != null) {
                // Size comes from the rectangle edges: for example, left 100 and right 300 give a
                // minimum width of 200.
                this.iconView.setMinimumWidth(rect.right - rect.left);
                this.iconView.setMinimumHeight(rect.bottom - rect.top);
            }
            // INVISIBLE, unlike GONE, still takes part in layout, so the reserved icon area stays
            // in place.
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    public final void setMessage(int messageId) {
        this.messageView.setText(messageId);
    }

    public final void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dialog.setOnDismissListener(listener);
    }
}
