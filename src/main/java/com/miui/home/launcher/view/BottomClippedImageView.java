/*
 * An ImageView that, once a bitmap is set through setImageBitmap, draws that whole bitmap
 * stretched into a square as wide as the view and aligned to its top. Without a stored bitmap it
 * draws like a plain ImageView.
 */
package com.miui.home.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint({"AppCompatCustomView"})
public class BottomClippedImageView extends ImageView {
   private Bitmap bitmap = null;
   private Rect clipRect = new Rect();

   public BottomClippedImageView(Context context) {
      super(context);
   }

   public BottomClippedImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public BottomClippedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   protected void onDraw(Canvas canvas) {
      if (this.bitmap == null) {
         super.onDraw(canvas);
      } else {
         // The full bitmap is scaled into clipRect, and scaleType and the image matrix are
         // ignored.
         canvas.drawBitmap(this.bitmap, (Rect)null, this.clipRect, null);
      }

   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      this.getDrawingRect(this.clipRect);
      // Makes the rect square. A 100x160 drawing rect becomes 100x100 from the top. A 100x60 one
      // also becomes 100x100, so its lower 40 px fall outside the view.
      this.clipRect.bottom = this.clipRect.top + this.clipRect.width();
   }

   public void setImageBitmap(Bitmap bitmap) {
      super.setImageBitmap(bitmap);
      // Only this setter records the bitmap, and passing null restores normal drawing.
      this.bitmap = bitmap;
   }
}
