/*
 * Represents one search hit, mapping the JSON keys pkg and categoryId to a package name and its
 * category id. parseSearchResult in AppCategoryApi returns a list of these.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AppCategorySearchInfo {

	@SerializedName("pkg")
	private String packageName;

	@SerializedName("categoryId")
	private int categoryId;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return "AppCategorySearchInfo{" +
				"packageName='" + packageName + '\'' +
				", categoryId=" + categoryId +
				'}';
	}
}
