/*
 * Holds the views of one stock row and is stored as the row view's tag so recycled rows can reuse
 * it. It forwards taps on the info area and the delete button, and touch-down on the drag handle,
 * to listeners along with the row's current position. The adapter reassigns the listeners, the
 * title schema and the position every time it binds a row.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StockItemViewHolder implements View.OnTouchListener {
    private ImageView dragHandle;
    private ImageView deleteButton;
    private LinearLayout itemInfoView;

    TextView nameView;
    TextView exchangeView;
    TextView codeView;
    /**
     * Set by the adapter from the stored preference: 0 shows name then symbol, 1 swaps them.
     */
    int titleSchema =0;

    OnDragListener dragListener;
    OnDeleteListener deleteListener;
    OnItemClickListener clickListener;
    /**
     * Overwritten on every bind, so a recycled view always reports the row it currently shows.
     */
    int position;

    public StockItemViewHolder(View view){
        itemInfoView = (LinearLayout) view.findViewById(R.id.item_info);
        itemInfoView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public final void onClick(View v) {
                if (clickListener != null){
                    clickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        nameView = (TextView) view.findViewById(R.id.name);
        exchangeView = (TextView) view.findViewById(R.id.exchange);
        codeView = (TextView) view.findViewById(R.id.code);
        deleteButton = (ImageView) view.findViewById(R.id.delete);

        dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
        dragHandle.setOnTouchListener(this);

        deleteButton.setOnClickListener(deleteClickListener);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts a drag, and dragListener must already be assigned by the adapter
        // when that happens.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragListener.onDragStart(position);
        }
        // Returning false leaves the event unconsumed, so other touch handling for the handle and
        // its parents still sees it.
        return false;
    }

    public interface OnDragListener {
        void onDragStart(int position);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public final void onClick(View v) {
            if (deleteListener != null){
                deleteListener.onDelete(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

    };

}
