/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls.
 * The app builds form bodies with new RequestParams() / new RequestParams(charset) and addBodyParameter.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private String charset = "UTF-8";
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public RequestParams() {
	}

	public RequestParams(String charset) {
		if (charset != null && charset.length() > 0) {
			this.charset = charset;
		}
	}

	/** 表单字段，按加入的顺序发送；同名字段可以加多次 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String getCharset() {
		return charset;
	}

	/** application/x-www-form-urlencoded 正文（null 值发成空串） */
	public String toFormBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], charset)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1], charset));
			}
		}
		return sb.toString();
	}
}
