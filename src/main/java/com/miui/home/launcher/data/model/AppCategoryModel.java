/*
 * Pairs a package name with its category number in a plain mutable holder.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

@Keep
public class AppCategoryModel {

  public String packageName;
  public int category;

  public AppCategoryModel(String packageName, int category) {
    this.packageName = packageName;
    this.category = category;
  }
}
