/*
 * Runs one request off the main thread. onPreExecute calls onStart, doInBackground can check the
 * login first, sends params[0] through request and passes the reply to reLogin. onPostExecute then
 * hands the text to onResult on the main thread. Subclasses change only request.
 */
package com.campus.conmon;

import android.content.Context;
import android.os.AsyncTask;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

/**
 * 异步 GET 请求，结果在主线程回调（失败时为 ""）
 */
public class HttpGetNetData extends AsyncTask<String, Void, String> {
	private HttpGetInterFace mFace;
	protected Context mContext;
	private boolean isProcessLogin = false;

	public interface HttpGetInterFace {
		void onStart();

		void onResult(String result);
	}

	public HttpGetNetData(HttpGetInterFace face, Context context,
			boolean isLogin) {
		mFace = face;
		mContext = context;
		isProcessLogin = isLogin;
	}

	@Override
	protected void onPreExecute() {
		if (mFace != null) {
			mFace.onStart();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		UserCredential mUserCredential = new UserCredential(mContext);
		if (isProcessLogin) {
			// Only tasks built with isLogin true check the login state before sending.
			mUserCredential.isNeedLogin();
		}
		// Only the first parameter is used, as the address.
		HttpResponseResult result = request(params[0]);
		if (result == null) {
			// A failed request gives an empty string, so onResult always gets text.
			return "";
		}
		String str = result.getReturnStr();
		// 凭证过期时重新登录
		mUserCredential.reLogin(str);
		return str;
	}

	// 发出请求（GET），出错返回 null
	protected HttpResponseResult request(String url) {
		return new HttpBase().HttpGet(url, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mFace != null) {
			mFace.onResult(result == null ? "" : result);
		}
	}
}
