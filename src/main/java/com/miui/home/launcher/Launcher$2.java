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
        if (!this.launcher.isLoadingSomething) {
            // 如果当前不在加载状态，隐藏Menu容器
            this.launcher.launcherMenuContainer.setVisibility(View.GONE);
        } else {
            // 否则交给工具方法处理第一个Menu项
            LauncherUtils2.requestFocusFor(this.launcher.launcherMenu.getChildAt(0));
        }
    }
}
