/*
 * Shows one glyph from the mihome_icons.ttf asset font as the text of a TextView. The glyph code
 * and its color are read from styled attributes when the view is built, and the font comes from
 * TypefaceLoader. The pattern, color and size setters map onto the TextView's single-character
 * text, text color and text size.
 */
package com.miui.home.launcher.util.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.home.R;

@SuppressLint({"AppCompatCustomView"})
public class TypefaceIconView extends TextView {
   String fontName;
   int pattern;

   public TypefaceIconView(Context context) {
      this(context, (AttributeSet)null);
   }

   public TypefaceIconView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public TypefaceIconView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Attribute index 0 supplies the glyph code, defaulting to 0, and index 1 the color,
      // defaulting to -16777216, which is opaque black.
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceIconView, defStyleAttr, 0);
      this.fontName = "mihome_icons.ttf";

      // A failure in any step is only printed, and any steps after it are skipped; the finally
      // block still returns the TypedArray.
      try {
         this.setPattern(array.getInteger(0, 0));
         this.setPatternColor(array.getColor(1, -16777216));
         this.setTypeface(TypefaceLoader.getTypeface(context, this.fontName));
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         array.recycle();
      }

   }

   // Applies the icon font with the given style, and does nothing when fontName is empty.
   private void setTypeface(int style) {
      if (!TextUtils.isEmpty(this.fontName)) {
         Typeface typeface = TypefaceLoader.getTypeface(this.getContext(), this.fontName);
         if (typeface != null) {
            this.setTypeface(typeface, style);
         }
      }

   }

   public final int getIcon() {
      return this.pattern;
   }

   public int getPattern() {
      return this.pattern;
   }

   public int getPatternColor() {
      return this.getCurrentTextColor();
   }

   public float getPatternSize() {
      return this.getTextSize();
   }

   public void setPattern(int pattern) {
      char[] chars = new char[]{(char)pattern};
      this.pattern = pattern;
      this.setText(chars, 0, 1);
   }

   public void setPatternColor(int color) {
      super.setTextColor(color);
   }

   public void setPatternSize(float size) {
      // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this size is in scaled pixels.
      this.setPatternSize(2, size);
   }

   public void setPatternSize(int unit, float size) {
      super.setTextSize(unit, size);
   }
}
