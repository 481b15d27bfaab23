/*
 * One menu row: a title text and a divider inflated from a layout resource. The hosting menu
 * decides the divider's visibility and selected state per row.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class PopItem extends RelativeLayout {

    private TextView titleView;

    private View divider;

    public PopItem(Context context) {
        // The constructors chain down to the three-argument one, so the inflation happens once
        // whichever is used.
        this(context, null);
    }

    public PopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout as children of this view. The layout must contain the ids text and
        // news_flow_split, or the setters below fail on null.
        LayoutInflater.from(context).inflate(R.layout.nf_item_pop, this);
        titleView = findViewById(R.id.text);

        divider = findViewById(R.id.news_flow_split);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public void showDivider() {
        divider.setVisibility(VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection passes down to the child views through the platform's setSelected dispatch, so
        // state-based drawables or colours in the layout can react.
        super.setSelected(selected);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
