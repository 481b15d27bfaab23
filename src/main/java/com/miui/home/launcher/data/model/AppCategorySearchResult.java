/*
 * Wraps the decrypted search response, whose pkgCates array becomes the list of
 * package-to-category pairs that parseSearchResult returns.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AppCategorySearchResult {

	@SerializedName("pkgCates")
	private List<AppCategorySearchInfo> searchResult;

	public void setSearchResult(List<AppCategorySearchInfo> searchResult) {
		this.searchResult = searchResult;
	}

	public List<AppCategorySearchInfo> getSearchResult() {
		return searchResult;
	}
}
