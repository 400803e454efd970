/*
 * Base task for adding and deleting friends. doInBackground posts the token, the user's own jid
 * and the friend's jid to the action given by the subclass. onPostExecute reads ret and msg from
 * the JSON reply, and only a ret equal to "true" reaches the subclass's onSuccess on the main
 * thread. A subclass may also override onPosted to do extra background work after an HTTP 200.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加/删除好友的共同部分：带 token、jid、friendjid 提交 action，
 * 网络错误或 ret 不为 true 时提示，成功时交给 onSuccess（主线程）
 */
abstract class FriendAsyn extends AsyncTask<String, Void, String> {
	protected StudyRouster mRouster;
	protected Context mContext;
	private String mAction;
	private String mFailMsg;

	FriendAsyn(StudyRouster rouster, Context context, String action, String failMsg) {
		this.mRouster = rouster;
		this.mContext = context;
		this.mAction = action;
		this.mFailMsg = failMsg;
	}

	@Override
	protected String doInBackground(String... params) {
		// With no network, no request is sent; returning null makes onPostExecute show the network
		// error toast.
		if (!StudyApplication.mIsNetConnect) {
			return null;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("token", com.campus.conmon.PreferencesUtils
				.getSharePreStr(mContext, "EncodeStr")));
		list.add(new BasicNameValuePair("jid", PreferencesUtils.getSharePreStr(mContext,
				"account_username").trim()));
		list.add(new BasicNameValuePair("friendjid", mRouster.getJid()));
		HttpResponseResult result = new HttpBase(mContext).HttpPost(mAction, list);
		if (result == null || result.getStatusCode() != 200) {
			return null;
		}
		// This runs before the reply body is parsed, so it also runs when the server then answers
		// ret false.
		onPosted();
		return result.getReturnStr();
	}

	/** 提交成功（HTTP 200）后在后台线程再做的事 */
	protected void onPosted() {
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			PreferencesUtils.showMsg(mContext, mContext.getString(R.string.net_error));
			return;
		}
		// Both start empty, so an unparsable reply counts as a failure and the toast falls back to
		// mFailMsg.
		String ret = "";
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			ret = PreferencesUtils.isNull(jsonObject, "ret");
			msg = PreferencesUtils.isNull(jsonObject, "msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ret.equals("true")) {
			PreferencesUtils.showMsg(mContext, msg.length() > 0 ? msg : mFailMsg);
			return;
		}
		onSuccess();
	}

	/** ret 为 true 时在主线程更新表、内存并发事件 */
	protected abstract void onSuccess();
}
