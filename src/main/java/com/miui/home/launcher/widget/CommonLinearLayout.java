package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This abstract base gives LinearLayout subclasses the AppLockView type and adds no behaviour.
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
}
