/*
 * Plain holder pairing a row's container view and title TextView with an icon and a label that
 * callers fill in.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ShortcutViewHolder {
    public View container;
    public TextView titleView;
    public Drawable icon;
    public String label;
    public ShortcutViewHolder() {
    }

    public ShortcutViewHolder(View rowView, TextView _titleView) {
        this.container = rowView;
        this.titleView = _titleView;
    }
}
