/*
 * Describes the update for one category as sent in the cates array of an update result: its data
 * version, its category id, and the package names under newPkgs and oldPkgs. The fields are public
 * and also exposed through getters and setters, and Gson fills them directly by their serialized
 * names.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AppCategoryUpdateInfo {

	@SerializedName("ver")
	public String version;
	@SerializedName("cateId")
	public int categoryId;
	/**
	 * Gson leaves either list null when its key is absent from the JSON.
	 */
	@SerializedName("newPkgs")
	public List<String> newPackageNames;
	@SerializedName("oldPkgs")
	public List<String> oldPackageNames;

	public String getVersion() {
		return version;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public List<String> getNewPackageNames() {
		return newPackageNames;
	}

	public List<String> getOldPackageNames() {
		return oldPackageNames;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setNewPackageNames(List<String> newPackageNames) {
		this.newPackageNames = newPackageNames;
	}

	public void setOldPackageNames(List<String> oldPackageNames) {
		this.oldPackageNames = oldPackageNames;
	}

	@Override
	public String toString() {
		return "AppCategoryUpdateInfo{" +
				"version='" + version + '\'' +
				", categoryId=" + categoryId +
				", newPackageNames=" + newPackageNames +
				", oldPackageNames=" + oldPackageNames +
				'}';
	}
}
