/*
 * Shows a loading or result overlay built from an inflated layout holding a progress bar, a text
 * view and a button. While loading, callers drive the bar through setIndeterminate and
 * setProgress. showState then hides the bar and picks the message, icon and button action for a
 * BaseResult.State. The button either opens system settings or calls retryListener. The view
 * consumes every touch so nothing beneath it reacts while it is shown.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.callback.Refreshable;
import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadingProgressView extends LinearLayout {
    /**
     * When positive, this resource replaces the state's own description as the message in every
     * showState call.
     */
    private int errorTextRes;
    public int emptyTextRes;
    public CharSequence textContent;

    public ProgressBar progressBar;
    public TextView textView;
    public Button button;

    public Refreshable retryListener;

    private Dialog dialog;

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    /**
     * Inflates ms_loading_progress directly into this view, so the progress, text and button ids
     * must exist in that layout before the lookups below.
     */
    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ms_loading_progress, this, true);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.text);
        button = findViewById(R.id.button);
    }

    /**
     * Needs layout params, so call it only after the view has been added to a parent. It stretches
     * the view to the parent's full height and clears any background.
     */
    public final void resetLayout() {
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setBackground(null);
    }

    /**
     * Only a GONE view is faded in and made visible; a view that is already VISIBLE or INVISIBLE
     * is left unchanged.
     */
    public final void showView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ms_appear));
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * A null state is ignored. For example, NETWORK_ERROR with no error text set shows the state's
     * description, the network icon and a "check network" button that opens settings.
     */
    public final void showState(final BaseResult.State state) {
        if (state == null) {
            return;
        }
        String message = null;
        // The state's description is used whenever no positive errorTextRes is set.
        if (errorTextRes > 0) {
            message = getContext().getResources().getString(errorTextRes);
        } else if (TextUtils.isEmpty(message)) {
            message = getContext().getResources().getString(state.getDescription());
        }
        resetLayout();
        showView(this);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(message);
        // The button is made visible first; each branch below may hide it again.
        button.setVisibility(VISIBLE);
        if (state == BaseResult.State.NETWORK_ERROR) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_network_error), null,
                    null);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.ms_check_network);
        } else if (state == BaseResult.State.NETWORK_ACCESS_ERROR) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty),
                    null, null);
            button.setVisibility(View.GONE);
        } else if ((state == BaseResult.State.DATA_ERROR) && TextUtils.equals("success", message)) {
            textView.setText(getContext().getResources().getString(R.string.ms_data_error_show));
            textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty), null,
                    null);
            button.setVisibility(View.GONE);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty), null,
                    null);
            button.setText(R.string.ms_try_again);
            // For all other states the retry button stays visible only if a retryListener is set.
            if (retryListener == null) {
                button.setVisibility(View.GONE);
            }
        }
        // A new listener is attached on every call and captures this call's state, so the latest
        // shown state decides what a click does.
        button.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (state == BaseResult.State.NETWORK_ERROR) {
                    Intent toSettings = new Intent(Settings.ACTION_SETTINGS);
                    // NEW_TASK lets startActivity succeed when the view's context is not an
                    // Activity.
                    toSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(toSettings);
                } else {
                    if (retryListener != null) {
                        retryListener.refresh();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    /**
     * Always returns true, so every touch is consumed and never reaches views behind the overlay.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Clears the stored dialog reference before calling refresh, so onWindowVisibilityChanged no
     * longer dismisses it.
     */
    private DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            LoadingProgressView.this.dialog = null;
            if (retryListener != null) {
                retryListener.refresh();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
    private DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            LoadingProgressView.this.dialog = null;
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    /**
     * Dismisses a showing dialog once the window stops being visible.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setEmptyText(int resId) {
        emptyTextRes = resId;
    }

    public void setErrorText(int resId) {
        errorTextRes = resId;
    }

    /**
     * Does nothing if the mode is unchanged. Indeterminate mode is a centred, wrap-content
     * spinner. Determinate mode is a full-width bar 1dp high at the top. For example, a density of
     * 3 gives a height of 3px, and a density of 1.5 gives 1.5, which the cast truncates to 1px.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar.isIndeterminate() == indeterminate) {
            return;
        }
        // Assumes the progress bar's layout params are LinearLayout params; the cast fails
        // otherwise.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        if (indeterminate) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics());
            layoutParams.gravity = Gravity.TOP;
        }
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(indeterminate);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
