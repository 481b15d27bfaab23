/*
 * Builds the bottom-anchored set-default dialog and turns numeric source codes into the analytics
 * names sent with its show and confirm events. showSetDefaultDialog wires the show listener and
 * the OK button to the private helpers, and both helpers log an event tagged with
 * getSourceName(source). The presenter in this package supplies the confirm action and shows the
 * returned dialog.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public final class DefaultDialogs {
    /**
     * Source codes passed through the flow; getSourceName maps 1, 2 and 9 to analytics names and
     * anything else to "unknown".
     */
    static final int SOURCE_AFTER_CLEAN = 1;
    static final int SOURCE_DEFAULT_DAILY = 2;
    static final int SOURCE_SETTINGS = 9;

    /**
     * @return the created dialog; the caller shows it
     */
    public static CommonDialog showSetDefaultDialog(Context context, int source, String text,
            View.OnClickListener confirmListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context)
                .setBottomGravity()
                .setLayout2(R.layout.dialog_set_default)
                .setDimAmount2(0.6f);
        // Fires each time the dialog is shown and logs the show event with the same source name
        // that the confirm event uses.
        builder.params.showListener = dialog -> trackDialogShow(source, dialog);
        CommonDialog setDefaultDialog = CommonDialog.create(builder.params);
        // Taps outside the dialog never dismiss it.
        setDefaultDialog.setCanceledOnTouchOutside(false);
        TextView btnOk = setDefaultDialog.contentView.findViewById(R.id.btn_ok);
        TextView textMsg = setDefaultDialog.contentView.findViewById(R.id.text_clear_msg);
        // confirmListener must be non-null, because onConfirmClick calls it without a check.
        btnOk.setOnClickListener(view -> {
            onConfirmClick(source, confirmListener, setDefaultDialog, view);
        });

        // The observers in this package pass "", so for them the message row is hidden.
        if (TextUtils.isEmpty(text)) {
            textMsg.setVisibility(View.GONE);
        } else {
            textMsg.setVisibility(View.VISIBLE);
            textMsg.setText(text);
        }

        return setDefaultDialog;
    }

    public static String getSourceName(int source) {
        String sourceName;
        switch (source) {
            case SOURCE_SETTINGS:
                sourceName = "setting_page";
                break;
            case DefaultDialogs.SOURCE_DEFAULT_DAILY:
                sourceName = "every_day";
                break;
            case DefaultDialogs.SOURCE_AFTER_CLEAN:
                sourceName = "after_clean";
                break;
            default:
                sourceName = "unknown";
        }
        return sourceName;
    }

    private static void trackDialogShow(int source, DialogInterface dialogInterface) {
        AnalyticsEvent.newEvent("Set_Default_Show")
                .putParam("source", getSourceName(source))
                .send();
    }

    @SensorsDataInstrumented
    private static void onConfirmClick(int source, View.OnClickListener confirmListener,
            CommonDialog setDefaultDialog, View view) {
        AnalyticsEvent.newEvent("Set_Default_Confirm")
                .putParam("source", getSourceName(source))
                .send();
        // The caller's action runs before dismiss, so the presenter starts its default check while
        // the dialog is still up.
        confirmListener.onClick(view);
        setDefaultDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
