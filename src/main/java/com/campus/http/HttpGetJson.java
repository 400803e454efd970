package com.campus.http;

import android.content.Context;

/**
 * 同步 GET 取 JSON 字符串
 */
public class HttpGetJson {

	// 失败时返回 ""
	public String getJson2(String url, Context context) {
		HttpResponseResult result = new HttpBase().HttpGet(url, context);
		if (result == null) {
			return "";
		}
		return result.getReturnStr();
	}
}
