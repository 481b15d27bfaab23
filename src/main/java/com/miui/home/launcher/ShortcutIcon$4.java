package com.miui.home.launcher;

import android.animation.ObjectAnimator;

/** The next dot's step of the loading chain (see ShortcutIcon$1). */
public class ShortcutIcon$4 extends ShortcutIcon$1 {
    public ShortcutIcon$4(ShortcutIcon icon, ObjectAnimator dim, ObjectAnimator nextHighlight) {
        super(icon, dim, nextHighlight);
    }
}
