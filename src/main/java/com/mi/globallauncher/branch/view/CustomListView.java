/*
 * A ListView that reports touches landing outside any item. On each ACTION_DOWN whose point maps
 * to no list position it calls the registered OnNoItemClickListener. Every event is then passed on
 * to ListView unchanged, so item clicks and scrolling still work.
 */
package com.mi.globallauncher.branch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class CustomListView extends ListView {

    public interface OnNoItemClickListener {
        void onNoItemClicked();
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are scaled by the event's precision factors before being mapped to a list
        // position.
        float pointerX = ev.getX() * ev.getXPrecision();
        float pointerY = ev.getY() * ev.getYPrecision();

        if (this.pointToPosition((int) pointerX, (int) pointerY) == AdapterView.INVALID_POSITION && ev.getAction() == MotionEvent.ACTION_DOWN && noItemListener != null) {
            noItemListener.onNoItemClicked();
        }
        return super.dispatchTouchEvent(ev); // 父类依旧可以处理点击事件，分发给子View
    }

    public void setOnNoItemClickListener(OnNoItemClickListener noItemListener) {
        this.noItemListener = noItemListener;
    }

    private OnNoItemClickListener noItemListener;
}
