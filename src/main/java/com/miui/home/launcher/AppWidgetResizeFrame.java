package com.miui.home.launcher;

public class AppWidgetResizeFrame extends android.widget.FrameLayout {
    public AppWidgetResizeFrame(android.content.Context c) { super(c); }
}
