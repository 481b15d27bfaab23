/*
 * LinearLayout that builds its children from an Adapter, like a list that does not scroll.
 * setAdapter swaps the data-set observer and rebuilds, and the observer rebuilds on every change
 * notification. initOrientation runs from the constructor, so subclasses choose the orientation by
 * overriding it.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
    private AdapterObserver adapterObserver;
    private Adapter listAdapter;

    public LinearLayoutForListView(Context context) {
        this(context, null);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOrientation();
    }

    /**
     * Child i is passed to getView as the convert view and added only when no child existed at
     * that index; extra children are then trimmed. E.g. 3 items and 5 children rebinds children 0
     * to 2, then removes index 3 twice, since each removal shifts the next child down. A null
     * adapter removes all children.
     */
    private void rebuildViews() {
        if (listAdapter == null) {
            removeAllViews();
            return;
        }

        int i = 0;
        while (i < listAdapter.getCount()) {
            View v = getChildAt(i);
            View v2 = listAdapter.getView(i, v, this);
            if (v == null) {
                addView(v2, v2.getLayoutParams());
            }
            i++;
        }

        i = listAdapter.getCount();
        while (i < getChildCount()) {
            removeView(getChildAt(i));
        }
    }

    public void initOrientation() {
        setOrientation(VERTICAL);
    }

    public Adapter getAdapter() {
        return listAdapter;
    }

    /**
     * The old observer is unregistered before the adapter is replaced, so a dropped adapter no
     * longer triggers rebuilds here.
     */
    public void setAdapter(Adapter adapter) {
        if (listAdapter != null && adapterObserver != null) {
            listAdapter.unregisterDataSetObserver(adapterObserver);
        }

        listAdapter = adapter;
        rebuildViews();

        if (listAdapter != null) {
            adapterObserver = new AdapterObserver();
            listAdapter.registerDataSetObserver(adapterObserver);
        }
    }

    final class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            rebuildViews();
        }
    }
}
