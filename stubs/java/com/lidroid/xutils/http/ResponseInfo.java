/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls.
 * The callers read only the public field result (the body as a String, or the downloaded File).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
