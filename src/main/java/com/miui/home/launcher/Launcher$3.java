/*
 * Update listener for the menu animation that applies the animated value as alpha and as a
 * downward offset. With a menu 300 pixels high, a value of 0.5 gives alpha 0.5 and an offset of
 * 150 * 0.5 = 75.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

// Launcher Menu动画监听器
final class Launcher$3 implements ValueAnimator.AnimatorUpdateListener {
    // 主Launcher Activity
    final Launcher launcher;

    Launcher$3(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // 获取动画进度值
        float progress = (float) animation.getAnimatedValue();
        // 设置Menu透明度
        this.launcher.launcherMenu.setAlpha(progress);
        // 设置Menu位移 - 进度增大时Menu从半个高度处移回原位
        this.launcher.launcherMenu.setTranslationY((this.launcher.launcherMenu.getHeight() / 2) * (1.0F - progress));
    }
}
