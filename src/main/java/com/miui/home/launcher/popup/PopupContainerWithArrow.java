package com.miui.home.launcher.popup;

public class PopupContainerWithArrow extends com.miui.home.launcher.AbstractFloatingView {
    public PopupContainerWithArrow(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
