/*
 * Builds a Dialog from a Params bag rather than from builder methods. Builder only creates Params
 * bound to a context, callers fill in its public fields, and create turns them into a
 * CommonDialog. create either inflates a custom layout or fills the standard common_dialog layout
 * with an optional title, message, OK button and Cancel button. Each button calls its listener and
 * then dismisses the dialog. Window size, gravity and dim-behind are applied in onCreate on first
 * show, and setContentView wraps each content view in a full-size FrameLayout while exposing it
 * through contentView.
 */
package com.mi.globallauncher.branch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * A common dialog to display message.
 */
public final class CommonDialog extends Dialog {
    /**
     * -1 marks an unset resource for text, colour, title and layout, while messageRes uses 0.
     * windowAnimations defaults to 0 and dimAmount to 0.0, so both are applied as they are unless
     * set. messageText, layoutRes and showListener can only be set inside this package. The
     * private constructor leaves Builder as the only way to get a Params.
     */
    public static final class Params {
        public Context context;
        public int gravity = Gravity.BOTTOM;
        public int okText = -1;
        public View.OnClickListener okListener;
        public int cancelText = -1;
        public View.OnClickListener cancelListener;
        public int okTextColor = -1;
        public int cancelTextColor = -1;
        public int titleRes = -1;
        public int messageRes;
        String messageText;
        public float dimAmount;
        int layoutRes = -1;
        public int windowAnimations;
        DialogInterface.OnShowListener showListener;

        private Params() {}
    }

    public static final class Builder {
        public Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

    }

    public static CommonDialog create(final Params params) {
        // gravity is fixed at construction and applied to the window in onCreate.
        final CommonDialog dialog = new CommonDialog(params.context, params.gravity);
        LayoutInflater inflater = LayoutInflater.from(params.context);
        View view = null;

        // This still runs with the default windowAnimations of 0, since only -1 skips it.
        if (params.windowAnimations != -1) {
            dialog.getWindow().setWindowAnimations(params.windowAnimations);
        }

        // A custom layout skips all of the button, title and message setup below, so the caller
        // must wire its own views.
        if (params.layoutRes != -1) {
            view = inflater.inflate(params.layoutRes, null);
        } else {
            view = inflater.inflate(R.layout.common_dialog, null);

            // A button appears only when its text resource is given. okTextColor and
            // cancelTextColor are colour resource ids, resolved through the context's resources.
            if (params.okText != -1) {
                TextView okTextView = (TextView) view.findViewById(R.id.btn_ok);
                okTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOkClicked(params, dialog, v);
                    }
                });
                if (params.okTextColor != -1) {
                    okTextView.setTextColor(params.context.getResources().getColor(params.okTextColor));
                }
                okTextView.setText(params.okText);
                okTextView.setVisibility(View.VISIBLE);
            }
            if (params.cancelText != -1) {
                TextView cancelTextView = (TextView) view.findViewById(R.id.btn_cancel);
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClicked(params, dialog, v);
                    }
                });
                if (params.cancelTextColor != -1) {
                    cancelTextView.setTextColor(params.context.getResources().getColor(params.cancelTextColor));
                }
                cancelTextView.setText(params.cancelText);
                cancelTextView.setVisibility(View.VISIBLE);
            }
            TextView titleView = (TextView) view.findViewById(R.id.txt_title);
            // Without a titleRes the title is set to GONE, so it takes no space.
            if (params.titleRes != -1) {
                titleView.setText(params.titleRes);
            } else {
                titleView.setVisibility(View.GONE);
            }
            TextView messageTextView = (TextView) view.findViewById(R.id.txt_content);
            if (params.messageRes != 0) {
                messageTextView.setText(params.messageRes);
            }
            // messageText wins when both are set, because it is applied last: with a messageRes
            // and a non-empty messageText, the dialog shows messageText.
            if (!TextUtils.isEmpty(params.messageText)) {
                messageTextView.setText(params.messageText);
            }
        }
        dialog.setContentView(view);

        // With the default dimAmount of 0 nothing behind the dialog is darkened, even though
        // onCreate adds FLAG_DIM_BEHIND.
        dialog.getWindow().setDimAmount(params.dimAmount);

        dialog.setOnShowListener(params.showListener);
        return dialog;
    }

    @SensorsDataInstrumented
    private static void onOkClicked(Params params, CommonDialog dialog, View view) {
        // The listener runs before dismissal, so it can still read the dialog's views. The dialog
        // closes whether or not a listener was set.
        if (params.okListener != null) {
            params.okListener.onClick(view);
        }
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private static void onCancelClicked(Params params, CommonDialog dialog, View view) {
        if (params.cancelListener != null) {
            params.cancelListener.onClick(view);
        }
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private CommonDialog(Context context, int gravity) {
        super(context, R.style.GeneralDialogStyle);
        this.gravity = gravity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width is set to match parent and height to wrap content. onCreate runs on the first
        // show, so a caller wanting another size must set it after show.
        getWindow().setLayout(-1, -2);

        getWindow().setGravity(gravity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public final void setContentView(int contentLayoutRes) {
        View contentView = LayoutInflater.from(getContext()).inflate(contentLayoutRes, null);
        setContentView(contentView);
    }

    @Override
    public final void setContentView(View contentView) {
        // The unwrapped view is kept in contentView so callers can find their own children. The
        // FrameLayout wrapper fills the window.
        this.contentView = contentView;
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(contentView, contentLayoutParams);

        // The measured size is kept in contentWidth and contentHeight.
        contentView.measure(-1, -1);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        super.setContentView(frameLayout);
    }

    @Override
    public final void show() {
        super.show();
    }

    private int gravity;
    private int contentHeight;
    private int contentWidth;
    public View contentView;
}
