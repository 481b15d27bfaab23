package com.miui.home.launcher.notification;

public class NotificationItemView extends android.widget.LinearLayout {
    public NotificationItemView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
