package com.miui.home.launcher.shortcuts;

public class DeepShortcutView extends android.widget.FrameLayout {
    public DeepShortcutView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
