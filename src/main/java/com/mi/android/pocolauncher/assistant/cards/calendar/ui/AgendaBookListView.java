/*
 * Shows every item of an Adapter as a direct child of a vertical LinearLayout, with no scrolling
 * or recycling. updateViews rebinds existing children in place and appends missing ones, while
 * rebuildViews discards all children and creates new ones. A data-set change reported by the
 * adapter triggers a full rebuild.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class AgendaBookListView extends LinearLayout {
  private Adapter adapter;
  private AdapterDataObserver dataObserver;

  public AgendaBookListView(Context context) {
    this(context, null);
  }

  public AgendaBookListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AgendaBookListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * Each existing child is passed in as the convertView for reuse, and only positions past the
   * current child count are added; children beyond getCount stay, which the card avoids by calling
   * this only when the sizes match.
   */
  public final void updateViews() {
    if (adapter == null) {
      removeAllViews();
      return;
    }
    for (int i = 0; i < adapter.getCount(); i++) {
      View childView = getChildAt(i);
      View adapterView = adapter.getView(i, childView, this);
      if (childView == null) {
        addView(adapterView, adapterView.getLayoutParams());
      }
    }
  }

  /**
   * Needs a non-null adapter; the null case goes through setAdapter.
   */
  public final void rebuildViews() {
    removeAllViews();
    for (int i = 0; i < adapter.getCount(); i++) {
      View adapterView = adapter.getView(i, null, this);
      addView(adapterView, adapterView.getLayoutParams());
    }
  }

  public Adapter getAdapter() {
    return adapter;
  }

  public void setAdapter(Adapter adapter) {
    // Detaches the observer from the old adapter so it no longer triggers rebuilds.
    if (this.adapter != null && dataObserver != null) {
      this.adapter.unregisterDataSetObserver(dataObserver);
    }
    this.adapter = adapter;
    if (this.adapter == null) {
      removeAllViews();
    } else {
      rebuildViews();
    }
    if (this.adapter != null) {
      dataObserver = new AdapterDataObserver();
      adapter.registerDataSetObserver(dataObserver);
    }
  }

  final class AdapterDataObserver extends DataSetObserver {
    @Override public final void onChanged() {
      rebuildViews();
    }
  }
}
