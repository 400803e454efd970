/*
 * Wraps three server calls about one user. loadUserInfo goes through the application's network
 * interface and turns a ret "true" reply into a StudyRouster. addFocus and cancelFocus share
 * operateFocus, which posts usercode, token and jid to the follow or unfollow URL. Each call
 * reports through the optional AsyEvent: onStart when the request begins, then onSuccess with the
 * parsed contact or the jid, or onFailure with a fixed message. With a null event the requests
 * still run, but their results are ignored.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 对某个用户（专家）的操作：取资料、关注、取消关注。
 * 回调都在主线程上执行。
 */
public class OperatorRouster {
	private Context mContext;
	private AsyEvent mEvent;
	private MyApplication mApplication;

	public OperatorRouster(Context context, AsyEvent event, MyApplication application) {
		this.mContext = context;
		this.mEvent = event;
		this.mApplication = application;
	}

	/**
	 * 获取用户资料（get_userinfo.action），成功时 onSuccess 得到 StudyRouster
	 */
	public void loadUserInfo(String jid) {
		String token = PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
		mApplication.getNetInterFace().getUserInfo(jid, token, new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				if (mEvent != null) {
					mEvent.onStart();
				}
			}

			@Override
			public void onResult(String result) {
				// A parse error, a ret other than "true" and an empty info field all come back as
				// null, and each is reported with the same load failure message.
				StudyRouster rouster = parseUserInfo(result);
				if (mEvent == null) {
					return;
				}
				if (rouster != null) {
					mEvent.onSuccess(rouster);
				} else {
					mEvent.onFailure("数据加载失败");
				}
			}
		});
	}

	/**
	 * 关注
	 */
	public void addFocus(String jid) {
		operateFocus(StudyApplication.FOCUS_USER, jid);
	}

	/**
	 * 取消关注
	 */
	public void cancelFocus(String jid) {
		operateFocus(StudyApplication.CANCEL_FOCUS_USER, jid);
	}

	private void operateFocus(String url, final String jid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		// The caller is identified by the stored USER_NAME, while the user being followed goes in
		// jid.
		params.add(new BasicNameValuePair("usercode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME")));
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
		params.add(new BasicNameValuePair("jid", jid));
		// The URL is passed to execute, so the same callback serves both follow and unfollow.
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				if (mEvent != null) {
					mEvent.onStart();
				}
			}

			@Override
			public void onResult(String result) {
				if (mEvent == null) {
					return;
				}
				if (isRetTrue(result)) {
					// Success hands back the jid that was acted on, so one listener can tell which
					// user changed.
					mEvent.onSuccess(jid);
				} else {
					mEvent.onFailure("操作失败");
				}
			}
		}, mContext, false, params).execute(new String[] { url });
	}

	private boolean isRetTrue(String result) {
		try {
			// A null or empty reply, invalid JSON or any ret other than the string "true" all
			// count as failure.
			if (result == null || result.length() == 0) {
				return false;
			}
			return "true".equals(PreferencesUtils.isNull(new JSONObject(result), "ret"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * {"ret":"true","info":{jid,nickname,himg,note,job_history,research,phone,role,agent_usercode,agent_username,agent_userheadurl}}
	 * info 可能是对象，也可能是字符串形式的 JSON
	 */
	private StudyRouster parseUserInfo(String result) {
		try {
			if (result == null || result.length() == 0) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return null;
			}
			String infoStr = PreferencesUtils.isNull(jsonObject, "info");
			// An empty info text returns null before the second JSON parse is reached.
			if (infoStr.length() == 0) {
				return null;
			}
			JSONObject info = new JSONObject(infoStr);
			StudyRouster rouster = new StudyRouster();
			rouster.setJid(PreferencesUtils.isNull(info, "jid"));
			rouster.setNickName(PreferencesUtils.isNull(info, "nickname"));
			rouster.setHeadUrl(PreferencesUtils.isNull(info, "himg"));
			// Besides the fields in the sample above, sex, local and orgname are also read.
			rouster.setSex(PreferencesUtils.isNull(info, "sex"));
			rouster.setLocal(PreferencesUtils.isNull(info, "local"));
			rouster.setNote(PreferencesUtils.isNull(info, "note"));
			rouster.setPhone(PreferencesUtils.isNull(info, "phone"));
			rouster.setROLE(PreferencesUtils.isNull(info, "role"));
			rouster.setORGNAME(PreferencesUtils.isNull(info, "orgname"));
			rouster.setJob_histor(PreferencesUtils.isNull(info, "job_history"));
			rouster.setResearch(PreferencesUtils.isNull(info, "research"));
			rouster.setAgent_usercode(PreferencesUtils.isNull(info, "agent_usercode"));
			rouster.setAgent_username(PreferencesUtils.isNull(info, "agent_username"));
			rouster.setAgent_userheadurl(PreferencesUtils.isNull(info, "agent_userheadurl"));
			return rouster;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
