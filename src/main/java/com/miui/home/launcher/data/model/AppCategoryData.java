/*
 * Holds one category's data as read from JSON: a version string, a category number, and the
 * package names under newPkgs and oldPkgs. @Keep stops code shrinking from removing or renaming
 * the class.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AppCategoryData {

  @SerializedName("ver")
  public String version;
  @SerializedName("cat")
  public int category;
  @SerializedName("newPkgs")
  public List<String> packageNames;
  @SerializedName("oldPkgs")
  public List<String> oldPackageNames;


  @Override
  public String toString() {
    return "AppCategoryData{" +
        "version='" + version + '\'' +
        ", category=" + category +
        ", packageNames=" + packageNames +
        ", oldPackageNames=" + oldPackageNames +
        '}';
  }


}
