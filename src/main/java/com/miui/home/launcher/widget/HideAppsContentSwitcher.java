/*
 * A ViewSwitcher that keeps in index which of its two children is shown.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.miui.home.launcher.allapps.hideapps.HideAppsContentView;
import com.miui.home.launcher.allapps.hideapps.HideAppsSelectView;

public class HideAppsContentSwitcher extends ViewSwitcher {
   public HideAppsContentView contentView;
   public int index;
   public HideAppsSelectView selectView;

   public HideAppsContentSwitcher(Context context) {
      super(context);
   }

   public HideAppsContentSwitcher(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public final void setIndex(int index) {
      // Only 0 and 1 are accepted. A repeated index does nothing, even if the displayed child was
      // changed by another call.
      if (index != 0 && index != 1) {
         throw new IllegalArgumentException("Invalid index");
      } else if (this.index != index) {
         this.index = index;
         this.setDisplayedChild(index);
      }
   }

   public void reset() {
      // ViewSwitcher.reset hides the children, so the first child is shown again and index is set
      // back to match.
      super.reset();
      this.index = 0;
      this.setDisplayedChild(0);
   }
}
