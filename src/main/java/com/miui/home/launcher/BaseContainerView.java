package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen panel (the app drawer) made of a reveal view, which carries the background colour,
 * and the content view above it (ids reveal_view and main_content).
 */
public abstract class BaseContainerView extends FrameLayout {
    protected final ColorDrawable revealDrawable = new ColorDrawable(Color.TRANSPARENT);
    /** True while the panel is not shown. */
    public boolean isHidden = true;
    /** Search rows keep their resource colours instead of the drawer provider's. */
    public boolean useDefaultColors;
    private View revealView;
    private View contentView;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        revealView = findViewById(com.miui.home.R.id.reveal_view);
        contentView = findViewById(com.miui.home.R.id.main_content);
        revealView.setBackground(revealDrawable);
    }

    public final View getContentView() {
        return contentView;
    }

    public final View getRevealView() {
        return revealView;
    }

    public void setBackgroundInsets(int left, int top, int right, int bottom) {
        revealView.setBackground(new InsetDrawable(revealDrawable, left, top, right, bottom));
    }

    public final void setRevealDrawableColor(int color) {
        revealDrawable.setColor(color);
        revealView.invalidate();
    }

    /**
     * Before a reveal grows over the content: the background shows and the content is opaque.
     */
    public final void prepareRevealAnimation() {
        revealView.setVisibility(VISIBLE);
        contentView.setAlpha(1f);
    }

    public abstract View getTouchDelegateTargetView();
}
