/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls.
 * Returned by HttpUtils.sendSync; the callers read the body with readString().
 */
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {
	private final byte[] body;
	private final String charset;

	public ResponseStream(byte[] body, String charset) {
		this.body = body;
		this.charset = charset;
	}

	public String readString() throws IOException {
		return new String(body, charset);
	}
}
