/*
 * Overrides only request, so onStart, the login check, reLogin and the empty string on failure
 * behave as for GET. The form fields are fixed when the task is built.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步表单 POST 请求，结果在主线程回调（失败时为 ""）
 */
public class HttpPostNetData extends HttpGetNetData {
	private List<NameValuePair> mNameValuePair;

	public HttpPostNetData(HttpGetNetData.HttpGetInterFace face,
			Context context, boolean isLogin, List<NameValuePair> nameValuePair) {
		super(face, context, isLogin);
		mNameValuePair = nameValuePair;
	}

	@Override
	protected HttpResponseResult request(String url) {
		return new HttpBase().HttpPost(url, mNameValuePair, mContext);
	}
}
