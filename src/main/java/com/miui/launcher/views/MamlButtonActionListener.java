package com.miui.launcher.views;

/**
 * Button events of a theme gadget; true when the event is handled.
 */
public interface MamlButtonActionListener {
    boolean onButtonDown(String name);

    boolean onButtonUp(String name);

    boolean onButtonDoubleClick(String name);

    boolean onButtonLongClick(String name);
}
