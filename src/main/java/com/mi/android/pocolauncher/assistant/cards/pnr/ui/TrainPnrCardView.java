/*
 * Renders a train PNR card where the user types a 10-digit code in a lazily built dialog or taps
 * one of up to two recent codes, then opens its status page through a deep link. A valid
 * submission closes the dialog, opens the link, reports a click, saves the code through PnrHistory
 * and refreshes the history rows from the pnr_1 and pnr_2 preferences. Opening the prompt marks
 * the assistant holder active, and every cancel of the dialog, including those from dismissDialog
 * and onUnbind, marks it inactive again through onCancel.
 */
package com.mi.android.pocolauncher.assistant.cards.pnr.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.pnr.history.PnrHistory;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TrainPnrCardView extends BaseView implements DialogInterface.OnCancelListener,
        DialogInterface.OnShowListener, View.OnClickListener, TextView.OnEditorActionListener {
    private final int codeLength = 10;
    private Context context;
    private EditText pnrEditText;
    private Dialog pnrDialog;
    private PnrHistory pnrHistory;
    private LinearLayout recentPnrLayout;
    private TextView historyOneTv;
    private TextView historyTwoTv;
    private final String pattern = "[0-9]+";
    private Toast toast;

    public TrainPnrCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.pnrHistory = PnrHistory.getInstance();
    }

    /**
     * Accepts exactly ten characters that are all digits: 1234567890 passes, while 12345 or
     * 12345678AB shows the invalid-code toast and leaves the dialog open. On success the dialog is
     * dismissed before the link opens and the history is saved last, so the recent rows show the
     * new code. Click code 1 is reported here, while history taps report 2.
     */
    private boolean submitPnr(String pnr) {
        if (pnr.length() == 10 && pnr.matches("[0-9]+")) {
            dismissDialog();
            openPnrStatus(pnr);
            ClickReporter.reportPnrClick(1);
            savePnr(pnr);
            return true;
        }
        showToast(R.string.ms_train_pnr_code_invalid);
        return false;
    }

    /**
     * A new toast is made only when the previous one is no longer on screen, so repeated invalid
     * submits do not stack toasts.
     */
    private void showToast(int textResId) {
        if (this.toast == null || this.toast.getView() == null || !this.toast.getView().isShown()) {
            this.toast = Toast.makeText(this.context, textResId, Toast.LENGTH_SHORT);
            this.toast.show();
        }
    }

    /**
     * The preferences are reread right after writing, so the recent rows show the updated order.
     */
    private void savePnr(String pnr) {
        PnrHistory.addPnr(pnr);
        loadDataInBackground();
    }

    private void openPnrStatus(String pnr) {
        String baseUrl = "com.miui.hybrid://hybrid.xiaomi.com/app/com.ixigo.mix?__DSP__=true&key=";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        stringBuilder.append(pnr);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(stringBuilder.toString()));
        AppUtil.startActivityNewTask(getContext(), intent);
    }

    @Override
    public final void onTabSelected(TabInfo tabInfo) {
        super.onTabSelected(tabInfo);
        // Refreshes the history rows each time the card's tab is selected.
        loadDataInBackground();
    }

    @Override
    public final void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.train_pnr_edit_tv)).setOnClickListener(this);
        this.recentPnrLayout = (LinearLayout) findViewById(R.id.train_recent_pnr_layout);
        this.historyOneTv = (TextView) findViewById(R.id.train_pnr_history1_tv);
        this.historyTwoTv = (TextView) findViewById(R.id.train_pnr_history2_tv);
        this.historyOneTv.setOnClickListener(this);
        this.historyTwoTv.setOnClickListener(this);
    }

    /**
     * Reads both history slots and reveals rows. The layout and first row appear when pnr_1 is
     * set, and the divider and second row appear only when pnr_2 is also set. It only makes views
     * visible and sets text.
     */
    private void loadDataInBackground() {
        String pnr1 = PrefsUtil.getString("pnr_1", "");
        String pnr2 = PrefsUtil.getString("pnr_2", "");
        if (!pnr1.isEmpty()) {
            this.recentPnrLayout.setVisibility(View.VISIBLE);
            this.historyOneTv.setText(pnr1);
            if (!pnr2.isEmpty()) {
                findViewById(R.id.ixigo_pnr_item_divider).setVisibility(View.VISIBLE);
                this.historyTwoTv.setVisibility(View.VISIBLE);
                this.historyTwoTv.setText(pnr2);
            }
        }
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public View getContentView() {
        return null;
    }

    public int getDrawable() {
        return R.drawable.ms_icon_train_pnr;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onUnbind() {
        // Cancelling fires onCancel, which clears the holder's active flag. Unlike dismissDialog,
        // this keeps the dialog reference.
        if (this.pnrDialog != null) {
            this.pnrDialog.cancel();
        }
    }

    @Override
    public final void initExpandState() {
        super.initExpandState();
        TextView textView = (TextView) findViewById(R.id.header_desc);
        textView.setText(R.string.ms_train_pnr_powered_by_ixigo);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on every cancel, whether from touching outside, the back key, dismissDialog or
        // onUnbind. It releases the active holder state set when the prompt was opened.
        AssistHolderController.getInstance().setHolderActive(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.train_pnr_edit_tv) {
            // The holder is marked active before the dialog appears; onCancel resets it.
            AssistHolderController.getInstance().setHolderActive(true);
            // The dialog and its listeners are built on first use, or again after dismissDialog
            // dropped the reference. Otherwise the existing dialog is shown again, and onShow
            // clears the earlier input.
            if (this.pnrDialog == null) {
                this.pnrDialog = new Dialog(getContext(), R.style.ms_style_NDialog);
                this.pnrDialog.setCanceledOnTouchOutside(true);
                this.pnrDialog.getWindow().setContentView(R.layout.ms_dialog_pnr_view);
                this.pnrEditText = (EditText) this.pnrDialog.findViewById(R.id.pnr_edit_text);
                if (this.pnrDialog != null) {
                    ((ImageView) this.pnrDialog.findViewById(R.id.header_icon)).setImageResource(R.drawable.ms_icon_train_pnr);
                    ((TextView) this.pnrDialog.findViewById(R.id.header_name)).setText(R.string.ms_train_pnr_card_title);
                    TextView textView = (TextView) this.pnrDialog.findViewById(R.id.header_desc);
                    textView.setText(R.string.ms_train_pnr_powered_by_ixigo);
                    textView.setVisibility(View.VISIBLE);
                }
                this.pnrDialog.setOnShowListener(this);
                this.pnrEditText.setOnEditorActionListener(this);
                this.pnrDialog.findViewById(R.id.train_pnr_dialog_proceed).setOnClickListener(this);
                this.pnrDialog.setOnCancelListener(this);
                this.pnrDialog.show();
                // Window size, gravity and soft-input mode are applied after show, and only in the
                // branch that builds the dialog.
                Window window = this.pnrDialog.getWindow();
                window.setLayout(-1, -2);
                window.setGravity(Gravity.CENTER);
                window.setSoftInputMode(5);
            } else {
                this.pnrDialog.show();
            }
        } else if (id == R.id.train_pnr_history1_tv) {
            // History rows open the stored code directly without the ten-digit check and report
            // click code 2.
            ClickReporter.reportPnrClick(2);
            openPnrStatus(this.historyOneTv.getText().toString());
        } else if (id == R.id.train_pnr_history2_tv) {
            ClickReporter.reportPnrClick(2);
            openPnrStatus(this.historyTwoTv.getText().toString());
        } else if (id == R.id.train_pnr_dialog_proceed && this.pnrEditText != null) {
            submitPnr(this.pnrEditText.getText().toString());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any showing dialog is cancelled before detaching, so it does not outlive the view, and
        // onCancel resets the holder flag.
        dismissDialog();
        super.onDetachedFromWindow();
    }

    private void dismissDialog() {
        // Only a showing dialog is cancelled and dropped. A hidden one keeps its reference and is
        // shown again by the next tap.
        if (this.pnrDialog != null && this.pnrDialog.isShowing()) {
            this.pnrDialog.cancel();
            this.pnrDialog = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only editor action id 3 submits. Other actions, or a missing field, return false.
        if (actionId != 3 || this.pnrEditText == null) {
            return false;
        }
        // Returns the inverse of submitPnr: a valid code yields false and an invalid one yields
        // true.
        return submitPnr(this.pnrEditText.getText().toString()) ^ true;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Clears the field on every show, so a reopened dialog starts empty.
        if (this.pnrEditText != null) {
            this.pnrEditText.setText("");
        }
    }
}
