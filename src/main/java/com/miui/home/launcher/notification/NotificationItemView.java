/*
 * Binds a list of notification entries to a single row showing one entry's title, text and icon,
 * and sends that entry's content intent when the row is tapped.
 */
package com.miui.home.launcher.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.Launcher;

import java.util.List;

/** The popup's notification row: the app's newest notification; a tap opens it. */
public class NotificationItemView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView textView;
    private ImageView iconView;
    private NotificationEntry entry;

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three views must exist in the inflated layout under these ids. The row listens for
        // its own clicks.
        titleView = findViewById(R.id.notification_title);
        textView = findViewById(R.id.notification_text);
        iconView = findViewById(R.id.notification_icon);
        setOnClickListener(this);
    }

    public void bindNotifications(List<NotificationEntry> notifications) {
        // Only the list's last entry is shown. An empty list hides the row and clears entry, so a
        // tap then sends nothing.
        entry = notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
        setVisibility(entry == null ? View.GONE : View.VISIBLE);
        if (entry != null) {
            titleView.setText(entry.title);
            textView.setText(entry.text);
            iconView.setImageDrawable(entry.icon);
        }
    }

    @Override
    public void onClick(View view) {
        // With no intent, the tap just closes the popup. A cancelled intent returns early and
        // leaves the open floating views open.
        if (entry != null && entry.intent != null) {
            try {
                entry.intent.send();
            } catch (PendingIntent.CanceledException e) {
                return;
            }
        }
        AbstractFloatingView.closeAllOpenViews(Launcher.fromContext(getContext()), true);
    }
}
