/*
 * A LinearLayout that inflates an icon glyph view and a title text view into itself, then forwards
 * text, color and enabled state to them. iconView and titleView are assigned only in
 * onFinishInflate, so every method that uses them needs that callback to have run.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class ButtonDropTargetView extends LinearLayout {
   private TypefaceIconView iconView;
   private TextView titleView;
   protected boolean buttonActive;

   public ButtonDropTargetView(Context context) {
      this(context, (AttributeSet)null);
   }

   public ButtonDropTargetView(Context context, AttributeSet attrs) {
      this(context, attrs, -1);
   }

   public ButtonDropTargetView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.buttonActive = true;
      // This is the static View.inflate, which attaches the layout's views as children of this
      // layout.
      this.inflate(context, R.layout.button_drop_target_view, this);
   }

   public final TypefaceIconView getIcon() {
      return this.iconView;
   }

   public CharSequence getText() {
      return this.titleView.getText();
   }

   public final ColorStateList getTextColors() {
      return this.titleView.getTextColors();
   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.iconView = (TypefaceIconView)this.findViewById(R.id.drop_icon);
      this.titleView = (TextView)this.findViewById(R.id.drop_title);
      // A selected TextView is what lets a marquee ellipsize, if the layout sets one, scroll.
      this.titleView.setSelected(true);
   }

   public void setButtonActive(boolean active) {
      // The children change only when the state differs. Because buttonActive starts true, an
      // early call with true leaves them as they are.
      if (this.buttonActive != active) {
         this.iconView.setEnabled(active);
         this.titleView.setEnabled(active);
         this.buttonActive = active;
      }

   }

   public void setIcon(int resId) {
      // resId names an integer resource holding the glyph code, not a drawable.
      int pattern = this.getResources().getInteger(resId);
      this.iconView.setPattern(pattern);
   }

   public final void setText(int resId) {
      this.titleView.setText(resId);
   }

   public final void setText(CharSequence text) {
      this.titleView.setText(text);
   }

   public void setTextColor(int color) {
      // Icon and title always get the same color.
      this.iconView.setTextColor(color);
      this.titleView.setTextColor(color);
   }

   public void setTextColor(ColorStateList colors) {
      // The null check runs before either child changes, so a null list never leaves one child
      // recolored and the other not.
      if (colors == null) {
         throw new NullPointerException();
      } else {
         this.iconView.setTextColor(colors);
         this.titleView.setTextColor(colors);
      }
   }
}
