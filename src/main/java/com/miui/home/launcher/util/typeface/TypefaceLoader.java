/*
 * Loads typefaces from the app's fonts/ asset folder and caches each successful load by font name
 * in a static Hashtable shared by all callers. It never returns null: a missing or broken font
 * yields Typeface.DEFAULT.
 */
package com.miui.home.launcher.util.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public final class TypefaceLoader {
   private static Hashtable<String, Typeface> cache = new Hashtable<>();

   public static Typeface getTypeface(Context context, String fontName) {
      Typeface cached = cache.get(fontName);
      Typeface typeface = cached;
      if (cached == null) {
         try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
         } catch (Exception e) {
            Log.e("FontUtils", "createFromAsset ERROR:" + e.getMessage());
            // Nothing is cached after a failure, so each later call tries the asset again.
            typeface = cached;
         }

         if (typeface != null) {
            cache.put(fontName, typeface);
         }
      }

      Typeface result = typeface;
      if (typeface == null) {
         result = Typeface.DEFAULT;
      }

      return result;
   }
}
