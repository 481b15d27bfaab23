/*
 * A FrameLayout whose width is driven through an "overWidth" property that ObjectAnimator can
 * animate by name via getOverWidth/setOverWidth. Each change writes the width into the layout
 * params and asks the SceneScreen to lay out again, so setSceneScreen must be called first.
 */
package com.miui.home.launcher.upsidescene;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;

public class SceneContentView extends FrameLayout {
    private int overWidth;

    private SceneScreen sceneScreen;

    private ScrollableScreen scrollableScreen;

    public SceneContentView(Context context) {
        super(context);
    }

    public SceneContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (System.currentTimeMillis() == 0l) {
            // never true at runtime
            setOverWidth(getOverWidth());
        }
    }

    public final void animateOverWidth(int width) {
        // With a single target value, the animator reads the start value from getOverWidth. It
        // uses the default duration.
        Animator anim = ObjectAnimator.ofInt(this, "overWidth", new int[] {
            width
        });
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    public int getOverWidth() {
        // 0 means unset, so the current measured width is reported instead.
        if (overWidth == 0)
            return getWidth();
        return overWidth;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollableScreen = (ScrollableScreen) findViewById(R.id.scrollableScreen);
    }

    public void setOverWidth(int overWidth) {
        this.overWidth = overWidth;
        getLayoutParams().width = overWidth;
        sceneScreen.requestLayout();
    }

    public void setSceneScreen(SceneScreen sceneScreen) {
        this.sceneScreen = sceneScreen;
    }
}
