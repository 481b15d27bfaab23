/*
 * Turns a secondary press from SecondaryClickDetector into a long click on the wrapped view,
 * reporting it handled only when the view is long-clickable and performLongClick succeeds.
 */
package com.miui.home.launcher;

import android.view.View;

public final class LongClickCallbackAdapter implements SecondaryClickDetector.SecondaryPressListener {
    private View view;

    public LongClickCallbackAdapter(View view) {
        this.view = view;
    }

    @Override
    public final boolean onSecondaryPress() {
        return this.view.isLongClickable() && this.view.performLongClick();
    }
}
