/*
 * Immutable pair of an HTTP status code and body text; the constructor turns a null body into an
 * empty string.
 */
package com.campus.http;

/**
 * HTTP 请求结果
 */
public class HttpResponseResult {
	private int mStatusCode;
	private String mReturnStr = "";

	public HttpResponseResult(int statusCode, String returnStr) {
		mStatusCode = statusCode;
		mReturnStr = returnStr == null ? "" : returnStr;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	// 不会返回 null
	public String getReturnStr() {
		return mReturnStr;
	}
}
