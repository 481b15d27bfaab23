/*
 * A LinearLayout measured at a size read from LauncherUtils2. LinearLayout then measures and
 * places the children inside that size.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.launcher.util.LauncherUtils2;

public class CustomizeSizeLinearLayout extends LinearLayout {
   public CustomizeSizeLinearLayout(Context context) {
      super(context);
   }

   public CustomizeSizeLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CustomizeSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * This four-argument LinearLayout constructor exists from API level 21.
    */
   public CustomizeSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

   /**
    * The values are fetched on each measure pass, so a change shows only after the next layout
    * request.
    */
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The incoming specs are discarded. The layout is measured at exactly LauncherUtils2's
      // layout width and height.
      super.onMeasure(View.MeasureSpec.makeMeasureSpec(LauncherUtils2.getLayoutWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(LauncherUtils2.getLayoutHeight(), View.MeasureSpec.EXACTLY));
   }
}
