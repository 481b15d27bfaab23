/*
 * Contract shared by the menu popups: show next to an anchor, dismiss, and register one listener
 * that gets the row index, the row value and dismissals.
 */
package com.mi.android.newsflow.pop;

import android.view.View;

public interface PopMenu<T> {
    void show(View anchor);
    void dismiss();
    void setListener(OnItemSelectedListener<T> listener);

    interface OnItemSelectedListener<T> {
        /**
         * popupMenu lets a single listener serving several menus tell which one fired.
         */
        void onItemSelected(PopMenu<T> popupMenu, int pos, T item);
        void onDismiss();
    }
}
