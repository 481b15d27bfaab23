/*
 * A row layout for one widget entry that exposes its title, preview image, span text and badge as
 * public fields, found by id once inflation finishes.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;

public class WidgetCell extends RelativeLayout {
    /**
     * These fields stay null until onFinishInflate runs, so the cell must be inflated from XML
     * before they are read.
     */
    public TextView titleView;
    public ImageView previewView;
    public TextView spanView;
    public ImageView badgeView;
    private boolean isPreview;



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.item_title);
        // Marking the title selected lets a marquee-ellipsized title scroll.
        this.titleView.setSelected(true);
        this.previewView = (ImageView) findViewById(R.id.item_preview);
        this.spanView = (TextView) findViewById(R.id.item_span);
        this.badgeView = (ImageView) findViewById(R.id.item_badge);
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetCell(Context context) {
        super(context);
    }

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }
}
