package com.miui.home.launcher.util;

/** A view that may animate to its new place when its layout moves it. */
public interface AutoLayoutHost {
    boolean isAutoLayoutAnimationEnabled();
}
