/*
 * Builds a dialog, anchored at the bottom by default, either from a stock layout with a title,
 * content text and up to two buttons, or from any layout the caller supplies. Callers fill a
 * Params object through Builder, and create(Params) turns it into a configured dialog. It inflates
 * the layout, wires the button clicks, sets the text, then hands the view to setContentView, which
 * wraps it in a full-size frame. Window size, gravity and dimming are applied later in onCreate,
 * when the framework creates the dialog. enablePositiveButton and disablePositiveButton search
 * contentView, so they work only after create.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public final class CommonDialog extends Dialog {
    private int contentWidth;
    private int contentHeight;
    /**
     * The caller's view before wrapping; the positive-button helpers look up btn_ok inside it.
     */
    public View contentView;
    private int gravity;

    /**
     * Private, so dialogs come only from create(Params); gravity is held until onCreate can apply
     * it to the window.
     */
    private CommonDialog(final Context context, int gravity) {
        super(context, R.style.CommonDialogStyle);
        this.gravity = gravity;
    }

    /**
     * The window spans the full width, takes only the content's height, sits at the stored gravity
     * and dims what lies behind it. A dim amount set earlier in create is kept, because only the
     * flag is added here.
     */
    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(gravity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override public final void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's XML layout params; the wrapping frame in
        // the View overload supplies full width and wrapped height instead.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    /**
     * Stores the unwrapped view, then places it inside a frame that fills the window, with the
     * view at full width and its natural height; only the frame reaches the base dialog.
     */
    @Override public final void setContentView(View view) {
        contentView = view;
        FrameLayout c;
        c = new FrameLayout(getContext());
        c.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        c.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        view.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();
        super.setContentView(c);
    }

    @Override public final void show() {
        super.show();
    }

    /**
     * Needs a content view with a btn_ok text view, as the stock layout has; makes it take taps
     * again and gives it the positive colour.
     */
    public final void enablePositiveButton() {
        TextView ok = contentView.findViewById(R.id.btn_ok);
        ok.setClickable(true);
        ok.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_common_dialog_positive));
    }

    /**
     * Stops the button handling taps and greys it; its click listener stays attached for a later
     * enablePositiveButton.
     */
    public final void disablePositiveButton() {
        TextView ok = contentView.findViewById(R.id.btn_ok);
        ok.setClickable(false);
        ok.setTextColor(ContextCompat.getColor(getContext(), R.color.common_dialog_button_disabled));
    }

    /**
     * Holds dialog settings. -1 marks an unset resource or colour, except contentResId, where 0
     * means unset.
     */
    public static final class Params {
        Params(byte b) {
        }
        public Context context;
        public int gravity = Gravity.BOTTOM;
        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;
        int positiveTextRes = -1;
        int negativeTextRes = -1;

        /**
         * Colour resource IDs, resolved with getColor in create, not colour values.
         */
        int positiveTextColor = -1;
        int negativeTextColor = -1;

        public int titleRes = -1;

        public int windowAnimations;

        String contentText;
        int contentResId;
        int layoutRes = -1;
        /**
         * Negative keeps the theme's dim amount; create applies only values of 0 or more.
         */
        public float dimAmount = -1;
        public DialogInterface.OnShowListener showListener;
    }

    /**
     * The setters only record values in params; nothing is inflated until create.
     */
    public static final class Builder {
        public Params params = new Params((byte) 0);

        public Builder(Context context) {
            this.params.context = context;
        }

        public final Builder setTitle(int titleId) {
            params.titleRes = titleId;
            return this;
        }

        public final Builder setDimAmount2(float dimAmount) {
            params.dimAmount = dimAmount;
            return this;
        }

        public final Builder setBottomGravity() {
            params.gravity = Gravity.BOTTOM;
            return this;
        }

        public final Builder setLayout2(int layout) {
            params.layoutRes = layout;
            return this;
        }

        /**
         * color is a colour resource ID; -1, as the two-argument overload passes, keeps the
         * layout's text colour.
         */
        public final Builder setPositiveButton(int positiveTextId, int color,
                View.OnClickListener listener) {
            params.positiveTextColor = color;
            params.positiveTextRes = positiveTextId;
            params.positiveListener = listener;
            return this;
        }

        public final Builder setPositiveButton(int positiveTextId, View.OnClickListener listener) {
            setPositiveButton(positiveTextId, -1, listener);
            return this;
        }

        public final Builder setContent(String message) {
            params.contentText = message;
            return this;
        }

        public final Builder setContentRes(int res) {
            params.contentResId = res;
            return this;
        }

        /**
         * Always resets the negative colour to -1, so the cancel button keeps its layout colour.
         */
        private Builder applyNegativeButton(int negativeTextId,
                View.OnClickListener listener) {
            params.negativeTextRes = negativeTextId;
            params.negativeListener = listener;
            params.negativeTextColor = -1;
            return this;
        }

        public final Builder setNegativeButton(int negativeTextId,
                final View.OnClickListener listener) {
            applyNegativeButton(negativeTextId, listener);
            return this;
        }

        public final CommonDialog create() {
            return CommonDialog.create(params);
        }
    }

    /**
     * Builds the dialog without showing it. A custom layoutRes is inflated as is and skips all of
     * the button, title and content wiring below, which only the stock layout gets.
     */
    public static CommonDialog create(Params params) {
        final CommonDialog dialog = new CommonDialog(params.context, params.gravity);
        LayoutInflater inflater = LayoutInflater.from(params.context);
        View rootView;

        if (params.windowAnimations != -1) {
            dialog.getWindow().setWindowAnimations(params.windowAnimations);
        }

        if (params.layoutRes != -1) {
            rootView = inflater.inflate(params.layoutRes, null);
        } else {
            rootView = inflater.inflate(R.layout.common_dialog, null);
            // Each button handler calls the caller's listener first, then dismisses the dialog and
            // reports the click to analytics; with a null listener it just dismisses.
            if (params.positiveTextRes != -1) {
                TextView ok = rootView.findViewById(R.id.btn_ok);
                ok.setOnClickListener(v -> {
                    if (params.positiveListener != null) params.positiveListener.onClick(v);
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                if (params.positiveTextColor != -1) {
                    ok.setTextColor(params.context.getResources().getColor(params.positiveTextColor));
                }
                ok.setText(params.positiveTextRes);
                // A button is made visible only when a label was set; otherwise its visibility
                // stays as the layout defines it.
                ok.setVisibility(View.VISIBLE);
            }

            if (params.negativeTextRes != -1) {
                TextView cancel = rootView.findViewById(R.id.btn_cancel);
                cancel.setOnClickListener(v -> {
                    if (params.negativeListener != null) params.negativeListener.onClick(v);
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                if (params.negativeTextColor != -1) {
                    cancel.setTextColor(params.context.getResources().getColor(params.negativeTextColor));
                }
                cancel.setText(params.negativeTextRes);
                cancel.setVisibility(View.VISIBLE);
            }

            // Without a title resource, the title view is set to GONE, so it takes no space.
            TextView title = rootView.findViewById(R.id.txt_title);
            if (params.titleRes != -1) {
                title.setText(params.titleRes);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView content = rootView.findViewById(R.id.txt_content);
            // Both content sources may be set; the string is applied second and wins. With
            // contentResId set and contentText "Hi", the view shows "Hi"; a null or empty string
            // leaves the resource text.
            if (params.contentResId != 0) {
                content.setText(params.contentResId);
            }
            if (!TextUtils.isEmpty(params.contentText)) {
                content.setText(params.contentText);
            }
        }

        // Wraps and measures the view; the dim amount below is then set on the window before it is
        // shown.
        dialog.setContentView(rootView);
        if (params.dimAmount >= 0) {
            dialog.getWindow().setDimAmount(params.dimAmount);
        }
        dialog.setOnShowListener(params.showListener);
        return dialog;
    }
}
