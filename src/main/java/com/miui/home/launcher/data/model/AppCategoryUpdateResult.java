/*
 * Wraps the decrypted update response: ver fills version_name and the cates array becomes the list
 * that parseUpdateResult returns. The fields are package-private, so Gson sets them by reflection.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AppCategoryUpdateResult {

	@SerializedName("ver")
	String version_name;
	@SerializedName("cates")
	List<AppCategoryUpdateInfo> updateInfoList;

	public String getVersion_name() {
		return version_name;
	}

	public List<AppCategoryUpdateInfo> getUpdateInfoList() {
		return updateInfoList;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public void setUpdateInfoList(List<AppCategoryUpdateInfo> updateInfoList) {
		this.updateInfoList = updateInfoList;
	}
}
