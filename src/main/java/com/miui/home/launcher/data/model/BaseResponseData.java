/*
 * Acts as the outer envelope of every server response as parsed by GsonResponseBodyConverter. It
 * holds a header object under head and, under data, a string that AppCategoryApi decrypts using
 * the header time.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BaseResponseData {

	@SerializedName("head")
	BaseResponseHeader header;

	@SerializedName("data")
	String data;

	public BaseResponseHeader getHeader() {
		return header;
	}

	public String getData() {
		return data;
	}

	public void setHeader(BaseResponseHeader header) {
		this.header = header;
	}

	public void setData(String data) {
		this.data = data;
	}
}
