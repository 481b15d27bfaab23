/*
 * A checkbox preference that can make a click wait for a confirmation dialog, with one dialog for
 * checking and one for unchecking. Callers build each dialog with initCheckConfirm or
 * initUncheckConfirm, which need an Activity context. They turn the prompts on through needConfirm
 * or setUncheckConfirm. The overridden onClick either shows a dialog or toggles at once, and a
 * dialog's positive button passes the click to the base class's onClick. An optional
 * CountDownTimer keeps the positive button disabled and shows the seconds left.
 */
package com.miui.home.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.ui.widget.MiuiCheckBoxPreference;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public class NeedConfirmMiuiCheckBoxPreference extends MiuiCheckBoxPreference {
    /**
     * countDownEnabled, countDownInterval and countDownMillis are read only when an init method
     * builds the timer, so set them before that call.
     */
    public boolean countDownEnabled = false;
    public long countDownInterval;
    public long countDownMillis;
    /**
     * Null until initCheckConfirm runs, yet onClick reads its maxCount whenever needConfirm is set
     * and the box is unchecked.
     */
    private ConfirmParams checkParams;
    /**
     * Counts check dialogs shown, for comparison with checkParams.maxCount; nothing in this class
     * resets it.
     */
    private int checkConfirmCount;
    private CommonDialog checkDialog;
    /**
     * Both dialogs share this timer: it comes from whichever init method last ran with
     * countDownEnabled set, and onClick starts it for either dialog.
     */
    private CountDownTimer countDownTimer;
    private Context context;
    public boolean needConfirm;
    private ConfirmParams uncheckParams;
    private int uncheckConfirmCount;
    private CommonDialog uncheckDialog;
    private boolean uncheckConfirm;

    /**
     * Resource ids for a dialog's title, body and buttons, plus maxCount, which caps how often
     * onClick shows the dialog before toggling without asking; -1 means no cap.
     */
    public static final class ConfirmParams {
        public int contentRes;
        public int maxCount;
        public int negativeRes;
        public int positiveRes;
        public int titleRes;

        public ConfirmParams(int titleRes, int contentRes, int positiveRes, int negativeRes, int maxCount) {
            this.maxCount = -1;
            this.titleRes = titleRes;
            this.contentRes = contentRes;
            this.positiveRes = positiveRes;
            this.negativeRes = negativeRes;
            this.maxCount = maxCount;
        }
    }

    public final void initUncheckConfirm(final ConfirmParams params) {
        if (this.context instanceof Activity) {
            this.uncheckParams = params;
            // The positive button toggles through the base class; the negative button only
            // dismisses, so the box stays checked.
            this.uncheckDialog = CommonDialog.create(new CommonDialog.Builder(this.context).setDimAmount2(0.6f).setBottomGravity().setTitle(params.titleRes).setContentRes(params.contentRes).setPositiveButton(params.positiveRes, view -> onUncheckDialogConfirm(view)).setNegativeButton(params.negativeRes, view -> dismissUncheckDialog(view)).params);
            if (this.countDownEnabled) {
                // The countdown label is written into the dialog's btn_ok view, so the dialog
                // layout must contain that id.
                final TextView okButton = (TextView) this.uncheckDialog.contentView.findViewById(R.id.btn_ok);
                this.countDownTimer = new CountDownTimer(this.countDownMillis, this.countDownInterval) {
                    // Each tick re-disables the button and appends whole seconds left, truncated:
                    // 4999 ms remaining shows "(4s)".
                    public final void onTick(long millisUntilFinished) {
                        NeedConfirmMiuiCheckBoxPreference.this.uncheckDialog.disablePositiveButton();
                        StringBuilder sb = new StringBuilder();
                        sb.append(NeedConfirmMiuiCheckBoxPreference.this.getContext().getString(params.positiveRes));
                        sb.append("(");
                        sb.append(millisUntilFinished / 1000);
                        sb.append("s)");
                        okButton.setText(sb.toString());
                    }

                    public final void onFinish() {
                        NeedConfirmMiuiCheckBoxPreference.this.uncheckDialog.enablePositiveButton();
                        okButton.setText(params.positiveRes);
                    }
                };
            }
            return;
        }
        Log.e("NeedConfirmMiuiCheckBoxPreference", "context not instanceof Activity!");
    }

    /**
     * Turning the prompt off dismisses any showing dialog and drops it. After turning it back on,
     * call initUncheckConfirm again, or onClick logs an error and swallows the click.
     */
    public final void setUncheckConfirm(boolean uncheckConfirm) {
        this.uncheckConfirm = uncheckConfirm;
        if (!this.uncheckConfirm) {
            if (this.uncheckDialog != null && this.uncheckDialog.isShowing()) {
                this.uncheckDialog.dismiss();
            }
            this.uncheckDialog = null;
        }
    }

    public final void initCheckConfirm(final ConfirmParams params) {
        if (this.context instanceof Activity) {
            this.checkParams = params;
            this.checkDialog = CommonDialog.create(new CommonDialog.Builder(this.context).setDimAmount2(0.6f).setBottomGravity().setTitle(params.titleRes).setContentRes(params.contentRes).setPositiveButton(params.positiveRes, view -> onCheckDialogConfirm(view)).setNegativeButton(params.negativeRes, view -> dismissCheckDialog(view)).params);
            if (this.countDownEnabled) {
                final TextView okButton = (TextView) this.checkDialog.contentView.findViewById(R.id.btn_ok);
                this.countDownTimer = new CountDownTimer(this.countDownMillis, this.countDownInterval) {
                    public final void onTick(long millisUntilFinished) {
                        NeedConfirmMiuiCheckBoxPreference.this.checkDialog.disablePositiveButton();
                        StringBuilder sb = new StringBuilder();
                        sb.append(NeedConfirmMiuiCheckBoxPreference.this.getContext().getString(params.positiveRes));
                        sb.append("(");
                        sb.append(millisUntilFinished / 1000);
                        sb.append("s)");
                        okButton.setText(sb.toString());
                    }

                    public final void onFinish() {
                        NeedConfirmMiuiCheckBoxPreference.this.checkDialog.enablePositiveButton();
                        okButton.setText(params.positiveRes);
                    }
                };
            }
            return;
        }
        Log.e("NeedConfirmMiuiCheckBoxPreference", "context not instanceof Activity!");
    }

    /**
     * Negative button of the check dialog: it closes the dialog without toggling and reports the
     * click to analytics.
     */
    @SensorsDataInstrumented
    private void dismissCheckDialog(View view) {
        this.checkDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Calls the base onClick directly, so this class's override does not show the dialog a second
     * time.
     */
    @SensorsDataInstrumented
    private void onCheckDialogConfirm(View view) {
        super.onClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void dismissUncheckDialog(View view) {
        this.uncheckDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Toggles through the base class, so the uncheck prompt is not raised again.
     */
    @SensorsDataInstrumented
    private void onUncheckDialogConfirm(View view) {
        super.onClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Check prompts come first. With maxCount 2, the first two clicks each raise the counter and
     * show the dialog, and the third finds 2 >= 2 and toggles directly. The counter rises when the
     * dialog is shown, whether or not the user confirms.
     */
    @Override
    protected void onClick() {
        boolean needCheckDialog = this.needConfirm && !isChecked();
        if (needCheckDialog && this.checkParams.maxCount != -1) {
            if (this.checkConfirmCount >= this.checkParams.maxCount) {
                needCheckDialog = false;
            } else {
                this.checkConfirmCount++;
            }
        }
        if (needCheckDialog) {
            // A prompt is wanted but no dialog exists, so the click is dropped after the counter
            // has already been raised.
            if (this.checkDialog == null) {
                Log.e("NeedConfirmMiuiCheckBoxPreference", "you must exe initConfirmDialog() first! ");
                return;
            }
            this.checkDialog.show();
            // The timer restarts on every show, so the button stays locked for the full
            // countDownMillis each time.
            if (this.countDownEnabled && this.countDownTimer != null) {
                this.countDownTimer.start();
            }
            return;
        }
        // Uses the same scheme for unchecking, and uncheckParams must already be set by
        // initUncheckConfirm.
        boolean needUncheckDialog = this.uncheckConfirm && isChecked();
        if (needUncheckDialog && this.uncheckParams.maxCount != -1) {
            if (this.uncheckConfirmCount >= this.uncheckParams.maxCount) {
                needUncheckDialog = false;
            } else {
                this.uncheckConfirmCount++;
            }
        }
        if (needUncheckDialog) {
            if (this.uncheckDialog == null) {
                Log.e("NeedConfirmMiuiCheckBoxPreference", "you must exe initConfirmDialog() first! ");
                return;
            }
            this.uncheckDialog.show();
            if (this.countDownEnabled && this.countDownTimer != null) {
                this.countDownTimer.start();
            }
            return;
        }
        super.onClick();
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
