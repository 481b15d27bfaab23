package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the lock views: the AppLockView calls plus input switching, the wrong-pattern response and
 * a delayed clear.
 */
public abstract class CommonLinearLayout extends LinearLayout implements AppLockView {
   public CommonLinearLayout(Context context) {
      super(context);
   }

   public CommonLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CommonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public abstract void disableInput();

   public abstract void enableInput();

   public abstract void onPatternWrong();

   public abstract void postClearPattern();
}
