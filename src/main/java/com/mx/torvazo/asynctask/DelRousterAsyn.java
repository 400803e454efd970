package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 删除好友：提交 del_user_friends.action，成功后从"我的好友"分组（表和内存）去掉此人，发出 IRosterEvent
 */
public class DelRousterAsyn extends AsyncTask<String, Void, String> {
	private StudyRouster mRouster;
	private Context mContext;

	public DelRousterAsyn(StudyRouster rouster, Context context) {
		this.mRouster = rouster;
		this.mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		if (!StudyApplication.mIsNetConnect) {
			return null;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("token", com.campus.conmon.PreferencesUtils
				.getSharePreStr(mContext, "EncodeStr")));
		list.add(new BasicNameValuePair("jid", PreferencesUtils.getSharePreStr(mContext,
				"account_username").trim()));
		list.add(new BasicNameValuePair("friendjid", mRouster.getJid()));
		HttpResponseResult result = new HttpBase(mContext).HttpPost(
				StudyApplication.DELETE_USER_STRING, list);
		if (result == null || result.getStatusCode() != 200) {
			return null;
		}
		return result.getReturnStr();
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			PreferencesUtils.showMsg(mContext, mContext.getString(R.string.net_error));
			return;
		}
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
			PreferencesUtils.showMsg(mContext, msg.length() > 0 ? msg : "删除好友失败");
			return;
		}

		DBManager.Instance(mContext).getRousterDb().deleteRouster("wdhy", mRouster.getJid());
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			if ("wdhy".equals(groups.get(i).getId())) {
				List<StudyRouster> rs = groups.get(i).getRousterList();
				for (int j = rs.size() - 1; j >= 0; j--) {
					if (rs.get(j).getJid().equals(mRouster.getJid())) {
						rs.remove(j);
					}
				}
			}
		}

		EventBus.getDefault().post(new IRosterEvent(2));
		PreferencesUtils.showMsg(mContext, "删除好友成功");
	}
}
