package com.miui.home.launcher.util;

import android.view.View;

/** Keeps a view in a hardware layer while it is dragged, and gives back its own layer after. */
public final class ViewHelper {
    private final View view;
    private int layerType = -1;

    public ViewHelper(View view) {
        this.view = view;
    }

    public void onDragStart() {
        if (layerType < 0) {
            layerType = view.getLayerType();
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void onDragEnd() {
        if (layerType >= 0) {
            view.setLayerType(layerType, null);
            layerType = -1;
        }
    }
}
