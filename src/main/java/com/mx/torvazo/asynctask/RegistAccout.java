/*
 * Registers an account as an AsyncTask. onPreExecute shows a progress dialog that a touch outside
 * does not close. doInBackground opens a fresh XMPP connection, creates the account and maps the
 * outcome to one of four result codes. onPostExecute closes the dialog and shows a toast for that
 * code.
 */
package com.mx.torvazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.HashMap;
import java.util.Map;

/**
 * 在 XMPP 服务器上注册新帐号(带内注册)，姓名放在 "name" 属性中。
 * 登录时发送的密码是输入密码的大写 MD5，所以这里也用它注册。
 * 结果以提示告知，成功后关闭注册界面。
 */
public class RegistAccout extends AsyncTask<String, Integer, Integer> {
	/**
	 * Result codes passed from doInBackground to onPostExecute; any code other than OK, connect
	 * failure or exists shows the generic failure toast.
	 */
	private static final int RESULT_OK = 1;
	private static final int RESULT_CONNECT_FAIL = 0;
	private static final int RESULT_EXISTS = 2;
	private static final int RESULT_FAIL = 3;

	private String mAccout;
	private String mPassword;
	private String mName;
	private Context mContext;
	private ProgressDialog mProgressDialog;

	public RegistAccout(String accout, String password, String name, Context context) {
		mAccout = accout;
		mPassword = password;
		mName = name;
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("正在注册...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		ConnectionConfiguration config = new ConnectionConfiguration(
				StudyApplication.HOST, StudyApplication.PORT);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
			// A failed connect returns at once, and no account call is tried.
			return RESULT_CONNECT_FAIL;
		}
		int result;
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("name", mName);
			connection.getAccountManager().createAccount(mAccout,
					MD5Util.MD5(mPassword).toUpperCase(), attributes);
			result = RESULT_OK;
		} catch (XMPPException e) {
			e.printStackTrace();
			// conflict (旧服务器用代码 409): 帐号已存在
			if (e.getXMPPError() != null && (e.getXMPPError().getCode() == 409
					|| "conflict".equals(e.getXMPPError().getCondition()))) {
				result = RESULT_EXISTS;
			} else {
				result = RESULT_FAIL;
			}
		}
		// Disconnects after both success and failure of createAccount, so the temporary connection
		// is not left open.
		if (connection.isConnected()) {
			connection.disconnect();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (result == RESULT_OK) {
			PreferencesUtils.showMsg(mContext, "注册成功");
			// Only an Activity context is finished; with any other context, the toast is the only
			// feedback.
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else if (result == RESULT_CONNECT_FAIL) {
			PreferencesUtils.showMsg(mContext, "与服务器连接失败");
		} else if (result == RESULT_EXISTS) {
			PreferencesUtils.showMsg(mContext, "帐号已存在");
		} else {
			PreferencesUtils.showMsg(mContext, "注册失败");
		}
	}
}
