/*
 * Holds the HTTP status code and response text produced by HttpBase.HttpPost.
 */
package com.mx.torvazo.http;

/**
 * HTTP 请求结果：状态码与应答内容
 */
public class HttpResponseResult {
	private int mStatusCode;
	private String mReturnStr = "";

	public HttpResponseResult(int statusCode, String returnStr) {
		mStatusCode = statusCode;
		// Null text is stored as an empty string, so getReturnStr never returns null.
		mReturnStr = returnStr == null ? "" : returnStr;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getReturnStr() {
		return mReturnStr;
	}
}
