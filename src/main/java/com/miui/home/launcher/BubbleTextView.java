package com.miui.home.launcher;

public class BubbleTextView extends android.widget.TextView {
    public BubbleTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
