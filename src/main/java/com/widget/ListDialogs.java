/*
 * Builds a list-picker dialog from a string array resource on top of CommonDialog. It uses a
 * custom list layout, so CommonDialog.create skips its button and title wiring, and that wiring is
 * done here instead. Tapping a row passes its index to the caller's listener; the cancel button
 * only dismisses.
 */
package com.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ListDialogs {
    public static CommonDialog create(Context context, int itemsArrayId, DialogInterface.OnClickListener listener) {
        String[] data = context.getResources().getStringArray(itemsArrayId);
        ChoiceAdapter adapterAlpha = new ChoiceAdapter(context, R.layout.common_dialog_list_item, R.id.text, data);
        CommonDialog.Builder builder = new CommonDialog.Builder(context)
                .setLayout2(R.layout.common_list_dialog)
                .setDimAmount2(.2f);

        // create has already set the content view, so findViewById reaches the custom layout's
        // views before the dialog is shown.
        CommonDialog dialog = builder.create();
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        cancel.setText(android.R.string.cancel);
        // With a null argument this check is always true, so the title view is hidden.
        if (TextUtils.isEmpty(null)) {
            dialog.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        ListView list = dialog.findViewById(R.id.list);
        list.setAdapter(adapterAlpha);
        list.setDivider(null);
        adapterAlpha.itemClickListener = listener;
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissOnClick(dialog, v));
        return dialog;
    }

    @SensorsDataInstrumented
    private static void dismissOnClick(CommonDialog dialog, View view) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    static final class ChoiceAdapter extends ArrayAdapter<Object> {
        DialogInterface.OnClickListener itemClickListener;

        ChoiceAdapter(Context context, int layout, int id, Object[] data) {
            super(context, layout, id, data);
        }

        /**
         * Calls the listener with a null dialog and the row index, then reports the click. It does
         * not dismiss, so the caller's listener must close the dialog if needed.
         */
        @SensorsDataInstrumented
        private void onItemClick(int position, View view) {
            itemClickListener.onClick(null, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Every bound row, new or recycled, gets a fresh listener capturing its current position,
         * so a recycled view reports its new index.
         */
        @Override public final View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setOnClickListener(v1 -> onItemClick(position, v1));
            return v;
        }
    }
}
