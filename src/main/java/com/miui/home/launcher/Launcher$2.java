/*
 * Animator listener for the launcher menu that settles its state when the show or hide animation
 * ends. After closing it hides the container; after opening it moves focus to the first menu item.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.home.launcher.util.LauncherUtils2;

// Launcher Menu动画结束监听器
final class Launcher$2 extends AnimatorListenerAdapter {
    // 主Launcher Activity
    final Launcher launcher;

    Launcher$2(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // 动画结束后处理Menu容器可见性
        if (!this.launcher.menuShowing) {
            // Menu已关闭，隐藏Menu容器
            this.launcher.launcherMenuContainer.setVisibility(View.GONE);
        } else {
            // Menu已打开，让第一个Menu项获得焦点
            LauncherUtils2.requestFocusFor(this.launcher.launcherMenu.getChildAt(0));
        }
    }
}
