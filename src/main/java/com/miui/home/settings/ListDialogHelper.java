/*
 * Builds a single-choice list dialog inside a CommonDialog and returns it. showListDialog hands
 * off to showListDialogWithSummary with no summaries, which picks a one-line or two-line row
 * layout and a matching ItemBinder lambda, then fills the dialog's title, cancel button and list.
 * ListDialogAdapter draws each row through ArrayAdapter and then lets the binder mark the row
 * checked when ActiveChecker reports it active. On a tap it passes the row position and the dialog
 * to the caller's listener, then dismisses the dialog. The adapter's dialog field is set before
 * the dialog is returned, so taps on rows always see it.
 */
package com.miui.home.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public final class ListDialogHelper {

	/**
	 * Same as showListDialogWithSummary with a null summary array, so rows use the single-line
	 * layout and only the text and check state are bound.
	 */
	public static CommonDialog showListDialog(Context context,
               int titleRes, String[] items,
               ActiveChecker activeChecker,
               DialogInterface.OnClickListener clickListener) {
        return showListDialogWithSummary(context, titleRes, items, null, activeChecker, clickListener);
    }

    public static CommonDialog showListDialogWithSummary(Context context,
                                                         int titleRes, String[] items, final String[] summary,
                                                         final ActiveChecker activeChecker,
                                                         DialogInterface.OnClickListener clickListener) {

        // A non-null summary selects both the two-line row layout and the binder that also fills
        // R.id.text_summary. Because summary is indexed by row position, it must then have at
        // least as many entries as items.
        boolean useSummary = summary != null;

        // init adapter
        ListDialogAdapter adapter = new ListDialogAdapter(context,
                useSummary ? R.layout.string_dialog_two_line_item : R.layout.setting_scrollbar_item,
                items, clickListener,
                useSummary ? (view, which) -> bindSummaryItem(
				        activeChecker, context, summary, view, which) :
                        (view, which) -> bindSimpleItem(activeChecker, context, view, which)
        );

        // create dialog
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // The dialog layout must contain R.id.title, R.id.btn_cancel and R.id.list, since each is
        // looked up and used below without a null check.
        builder.setLayout2(R.layout.layout_list_dialog)
                .setDimAmount2(0.2f);
        CommonDialog dialog = CommonDialog.create(builder.params);

        // init views
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(titleRes);

        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setText(android.R.string.cancel);

        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // set dialog to adapter
        adapter.clickListener = clickListener;
        // The adapter is built before the dialog exists, so the dialog can only be handed over
        // here; onItemClick passes it to the listener and dismisses it.
        adapter.dialog = dialog;

        // Cancel dismisses without calling clickListener, so the caller sees no selection.
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));

        return dialog;
    }

    /**
     * Shows a row as checked, with its right arrow, only when activeChecker reports position which
     * as active. The arrow is made INVISIBLE rather than GONE, so the row keeps the same layout
     * either way. The row layout must have CheckedTextViews with the ids text and right_arrow.
     */
    private static void bindCheckedItem(View view, int which, ActiveChecker activeChecker, Context context) {
        boolean active = activeChecker.isActive(which);
        CheckedTextView textView = view.findViewById(R.id.text);
        CheckedTextView rightArrow = view.findViewById(R.id.right_arrow);

        textView.setChecked(active);
        textView.setTextColor(ContextCompat.getColorStateList(context, R.color.list_dialog_text_color));

        int arrowVisibility = active ? View.VISIBLE : View.INVISIBLE;
        rightArrow.setVisibility(arrowVisibility);
    }

    private static void bindSummaryItem(ActiveChecker activeChecker, Context context, String[] summary, View view, int which) {
        bindCheckedItem(view, which, activeChecker, context);

        CheckedTextView summaryView = view.findViewById(R.id.text_summary);
        summaryView.setText(summary[which]);
    }

    private static void bindSimpleItem(ActiveChecker activeChecker, Context context, View view, int which) {
        bindCheckedItem(view, which, activeChecker, context);
    }

    @SensorsDataInstrumented
    private static void dismissDialog(CommonDialog dialog, View view) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Reports whether the item at a position is the current selection; it is asked again each time
     * that row is bound.
     */
    interface ActiveChecker {
        boolean isActive(int which);
    }

    /**
     * Fills a row that has already been inflated; one binder is chosen per adapter to match the
     * row layout.
     */
    interface ItemBinder {
        void bindItem(View view, int which);
    }

    static final class ListDialogAdapter extends ArrayAdapter {

        Dialog dialog;

        DialogInterface.OnClickListener clickListener;

        ItemBinder itemBinder;

        ListDialogAdapter(Context context,
                                 int itemRes,
                                 Object[] items,
                                 DialogInterface.OnClickListener clickListener,
                                 ItemBinder finalItemBinder) {
            // Passing R.id.text lets ArrayAdapter write each item's text into that view, so both
            // row layouts must contain it.
            super(context, itemRes, R.id.text, items);
            this.itemBinder = finalItemBinder;
            this.clickListener = clickListener;
        }

        @Override
        public final View getView(int which, View convertView, ViewGroup parent) {
            // super.getView reuses convertView when one is given, so the binder must reset every
            // state it sets; bindCheckedItem sets both the checked and the unchecked state.
            View view = super.getView(which, convertView, parent);
            itemBinder.bindItem(view, which);
            view.setOnClickListener(v -> ListDialogAdapter.this.onItemClick(which, v));

            return view;
        }

        @SensorsDataInstrumented
        private void onItemClick(int which, View view) {
            // With no listener, a tap is only tracked and the dialog stays open.
            if (clickListener != null) {
                clickListener.onClick(dialog, which);
                dialog.dismiss();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
