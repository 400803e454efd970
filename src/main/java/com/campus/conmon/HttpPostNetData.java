package com.campus.conmon;

import android.content.Context;
import android.os.AsyncTask;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步表单 POST 请求，结果在主线程回调（失败时为 ""）
 */
public class HttpPostNetData extends AsyncTask<String, Void, String> {
	private HttpGetNetData.HttpGetInterFace mFace;
	private Context mContext;
	private boolean isProcessLogin = false;
	private List<NameValuePair> mNameValuePair;

	public HttpPostNetData(HttpGetNetData.HttpGetInterFace face,
			Context context, boolean isLogin, List<NameValuePair> nameValuePair) {
		mFace = face;
		mContext = context;
		isProcessLogin = isLogin;
		mNameValuePair = nameValuePair;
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
			mUserCredential.isNeedLogin();
		}
		HttpResponseResult result = new HttpBase().HttpPost(params[0],
				mNameValuePair, mContext);
		if (result == null) {
			return "";
		}
		String str = result.getReturnStr();
		// 凭证过期时重新登录
		mUserCredential.reLogin(str);
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mFace != null) {
			mFace.onResult(result == null ? "" : result);
		}
	}
}
