/*
 * A full-screen icon picker whose constructor inflates a grid with a title and OK/Cancel buttons,
 * while subclasses supply item views and the confirm, cancel and selection-changed reactions. In
 * multi-select mode the buttons stay, and each grid tap refreshes that cell's highlight from the
 * grid's checked state and then calls onSelectionChanged. In single-select mode the button row is
 * emptied, and a tap stores the cell's tag as selectedItem and confirms at once. The Back key and
 * a click on the view itself both cancel. ItemAdapter serves a list to the grid and can also act
 * as its item-click listener.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.launcher.views.LauncherFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public abstract class IconsSelectView extends LauncherFrameLayout {
    private View container;
    protected GridView gridView;
    protected boolean multiSelect;
    /**
     * Written only in single-select mode, from the tapped cell's tag, so it holds whatever object
     * the subclass's getItemView attached as the tag.
     */
    protected Object selectedItem;
    private TextView cancelButton;
    protected TextView titleView;
    private TextView okButton;

    protected abstract View getItemView(int i, View view, Object item);

    public abstract void onCancel();

    public abstract void onConfirm();

    protected abstract void onSelectionChanged();

    public IconsSelectView(Context context, boolean multiSelect) {
        super(context);
        this.multiSelect = multiSelect;
        // Inflating with this view as the root makes the looked-up ids children of this view.
        inflate(context, R.layout.free_style_apps_select, this);
        this.container = findViewById(R.id.container);
        this.titleView = (TextView) findViewById(R.id.title);
        this.okButton = (TextView) findViewById(R.id.btnOk);
        this.cancelButton = (TextView) findViewById(R.id.btnCancel);
        this.gridView = (GridView) findViewById(R.id.folder_content);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.buttons_container);
        // In single-select mode every child of the button row is removed, so OK and Cancel are
        // never shown, and a tap on an item is the only way to confirm.
        if (!multiSelect) {
            viewGroup.removeAllViews();
            viewGroup.setBackgroundResource(R.drawable.free_style_apps_single_select_bottom_bg);
        }
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                IconsSelectView.this.onConfirm();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                IconsSelectView.this.onCancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Deferred through the message queue so that it runs after construction; holding focus is
        // what routes key events such as Back to onKeyDown.
        post(new Runnable() {
            @Override
            public final void run() {
                IconsSelectView.this.setFocusable(true);
                IconsSelectView.this.setFocusableInTouchMode(true);
                IconsSelectView.this.requestFocus();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back always cancels and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean performClick() {
        onCancel();
        return true;
    }

    /**
     * A checked cell gets the highlight background on itself and on its child with id selector,
     * and an unchecked cell has both cleared. A null group is ignored, but a cell without a
     * selector child throws NullPointerException.
     */
    protected static void updateSelectorBackground(ViewGroup viewGroup, boolean checked) {
        if (viewGroup != null) {
            if (checked) {
                viewGroup.setBackgroundResource(R.drawable.free_style_apps_application_bg_s);
                viewGroup.findViewById(R.id.selector).setBackgroundResource(R.drawable.icon_selection_s);
                return;
            }
            viewGroup.setBackgroundDrawable(null);
            viewGroup.findViewById(R.id.selector).setBackgroundDrawable(null);
        }
    }

    public final class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The list is kept by reference, so later changes to it appear in the next getCount and
         * getView calls.
         */
        List items;

        @Override
        public final long getItemId(int position) {
            // Ids are simply positions, so the stable-ids claim holds only while the list keeps
            // its order.
            return (long) position;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            return IconsSelectView.this.getItemView(position, view, this.items.get(position));
        }

        @Override
        @SensorsDataInstrumented
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (IconsSelectView.this.multiSelect) {
                // The grid has already toggled the check state for this position before calling
                // here, so isItemChecked returns the state after the tap.
                IconsSelectView.updateSelectorBackground((ViewGroup) view, IconsSelectView.this.gridView.isItemChecked(position));
                IconsSelectView.this.onSelectionChanged();
            } else {
                IconsSelectView.this.selectedItem = view.getTag();
                IconsSelectView.this.onConfirm();
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }

        public ItemAdapter(List list) {
            this.items = list;
        }
    }
}
