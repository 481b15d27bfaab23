/*
 * An ImageView whose measured size comes from LauncherUtils2 instead of its parent. Its
 * constructors only forward to ImageView.
 */
package com.miui.home.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.launcher.util.LauncherUtils2;

@SuppressLint({"AppCompatCustomView"})
public class CustomizeSizeImageView extends ImageView {
   public CustomizeSizeImageView(Context context) {
      super(context);
   }

   public CustomizeSizeImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CustomizeSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   // This four-argument ImageView constructor exists from API level 21.
   public CustomizeSizeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

   // Parent constraints are ignored. The size is always exactly LauncherUtils2's custom width and
   // height.
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The sizes are read again on every measure pass, so new LauncherUtils2 values take effect
      // at the next layout.
      super.onMeasure(View.MeasureSpec.makeMeasureSpec(LauncherUtils2.getCustomWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(LauncherUtils2.getCustomHeight(), View.MeasureSpec.EXACTLY));
   }
}
