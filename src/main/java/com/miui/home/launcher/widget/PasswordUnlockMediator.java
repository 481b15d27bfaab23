/*
 * A layout that hosts a pattern unlock view, created only when showUnlockView is called and sized
 * to fill the parent. The securityCenter flag comes from styled attribute index 0, is false by
 * default, and is passed to that view.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;

public class PasswordUnlockMediator extends LinearLayout {
    private Context context;
    private boolean securityCenter;
    private CommonLinearLayout unlockView;

    public PasswordUnlockMediator(Context context) {
        this(context, null);
    }

    private void createUnlockView() {
        this.unlockView = new PatternPasswordUnlock(this.context, this.securityCenter);
    }

    /**
     * Null until showUnlockView has run.
     */
    public CommonLinearLayout getUnlockView() {
        return this.unlockView;
    }

    /**
     * Each call builds a new unlock view and adds it with MATCH_PARENT in both directions.
     */
    public final void showUnlockView() {
        createUnlockView();
        this.unlockView.setVisibility(View.VISIBLE);
        addView(this.unlockView, -1, -1);
    }

    /**
     * Works only after showUnlockView, because unlockView is null until then.
     */
    public final void resetPattern() {
        ((PatternPasswordUnlock) this.unlockView).refreshPatternView();
    }
    public PasswordUnlockMediator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PasswordUnlockMediator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.PasswordUnlockMediatorAttrs);
        this.securityCenter = obtainStyledAttributes.getBoolean(0, false);
        obtainStyledAttributes.recycle();
    }
}
