/*
 * Lays children out in a grid of fixed-size cells. onMeasure derives one gap that spreads the
 * columns across the given width and sets an exact height for all rows. onLayout then places each
 * child row by row with that gap. setColumnNum must run before a measure or layout with children,
 * because columnNum starts at 0 and is a divisor.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FixedChildSizeGridView extends FrameLayout {
   private int childHeight;
   private int childWidth;
   private int columnNum;
   private int gap;

   public FixedChildSizeGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      for(int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         int row = index / this.columnNum;
         int column = index % this.columnNum;
         int width = this.childWidth;
         int spacing = this.gap;
         int childLeft = column * (width + spacing);
         int childTop = row * (this.childHeight + spacing);
         // Positions are relative to this view and ignore padding; the same gap separates rows and
         // columns.
         child.layout(childLeft, childTop, width + childLeft, this.childHeight + childTop);
      }

   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (this.getChildCount() > 0) {
         if (this.columnNum == 1) {
            this.gap = 0;
         } else {
            int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int columns = this.columnNum;
            // For a width of 1000, 4 columns and childWidth 200, gap = (1000 - 800) / 3 = 66.
            // Children wider than the width give a negative gap, and the cells overlap.
            this.gap = (totalWidth - columns * this.childWidth) / (columns - 1);
         }

         // For 10 children in 4 columns, lastRow = 9 / 4 = 2. With childHeight 150 and gap 66, the
         // height is 2 * 216 + 150 = 582.
         int lastRow = (this.getChildCount() - 1) / this.columnNum;
         super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(lastRow * (this.childHeight + this.gap) + this.childHeight, View.MeasureSpec.EXACTLY));
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }

   public void setChildSize(int width, int height) {
      // Negative sizes are clamped to 0.
      this.childWidth = Math.max(width, 0);
      this.childHeight = Math.max(height, 0);
   }

   public void setColumnNum(int columnNum) {
      // Values below 1 become 1.
      this.columnNum = Math.max(columnNum, 1);
   }
}
