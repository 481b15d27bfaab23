/*
 * Switches each registered view to a hardware layer for the length of an animation and afterwards
 * sets it back to the layer type it had. Views are registered with saveLayerType before the
 * animation starts. onAnimationStart records each view's current type and builds the layer, and
 * onAnimationEnd restores the recorded type with a null paint.
 */
package com.miui.home.launcher.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于在动画过程中设置 View 的 LayerType 的 AnimatorListener 工具
 * 使用:
 * 1. 根据动画需求用 saveLayerType(View) 保存需要变更 LayerType 的 View.
 * 2. 动画开始时记录当前 LayerType, 切换为硬件层并构建图层
 * 3. 在 onAnimationEnd 中还原 View 的 LayerType
 */
public final class LayerTypeAnimatorListener extends AnimatorListenerAdapter {

    private final HashMap<View, Integer> savedLayerTypes = new HashMap<>();

    public final void saveLayerType(final View view) {
        savedLayerTypes.put(view, view.getLayerType());
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        for (Map.Entry<View, Integer> entry : savedLayerTypes.entrySet()) {
            entry.getKey().setLayerType(entry.getValue(), null);
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        for (Map.Entry<View, Integer> entry : savedLayerTypes.entrySet()) {
            final View view = entry.getKey();
            // The type stored here replaces the one stored by saveLayerType, so onAnimationEnd
            // restores the type a view had when the animation started.
            entry.setValue(view.getLayerType());
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // buildLayer throws IllegalStateException on a view that is not attached to a window,
            // so the layer is built ahead of time only for attached, visible views.
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                view.buildLayer();
            }
        }
    }
}
