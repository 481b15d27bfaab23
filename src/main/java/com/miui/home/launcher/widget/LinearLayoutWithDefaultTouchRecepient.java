/*
 * A LinearLayout that passes any touch its own children leave unhandled to a chosen default view.
 * While none is set, it behaves as a plain LinearLayout.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
   private View defaultTouchRecepient;
   private final Rect tempRect = new Rect();

   public LinearLayoutWithDefaultTouchRecepient(Context context) {
      super(context);
   }

   public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public boolean dispatchTouchEvent(MotionEvent event) {
      if (this.defaultTouchRecepient == null) {
         return super.dispatchTouchEvent(event);
      } else if (super.dispatchTouchEvent(event)) {
         return true;
      } else {
         // Unhandled touches are translated into the default recipient's coordinates and forwarded to it
         this.tempRect.set(0, 0, 0, 0);
         // The recipient must be a descendant of this layout. For a recipient at left 40, top 100,
         // the rect becomes (-40, -100), so a touch at (50, 120) is shifted to (10, 20).
         this.offsetRectIntoDescendantCoords(this.defaultTouchRecepient, this.tempRect);
         // The event is changed in place, so the caller's MotionEvent keeps the shifted
         // coordinates.
         event.setLocation(event.getX() + (float)this.tempRect.left, event.getY() + (float)this.tempRect.top);
         return this.defaultTouchRecepient.dispatchTouchEvent(event);
      }
   }

   public void setDefaultTouchRecepient(View view) {
      this.defaultTouchRecepient = view;
   }
}
