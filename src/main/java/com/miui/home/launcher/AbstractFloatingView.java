package com.miui.home.launcher;

public abstract class AbstractFloatingView extends android.widget.LinearLayout {
    public AbstractFloatingView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
