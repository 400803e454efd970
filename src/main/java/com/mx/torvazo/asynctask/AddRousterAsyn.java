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
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加好友：提交 add_user_friends.action，成功后把此人放进"我的好友"分组（表和内存），发出 IRosterEvent
 */
public class AddRousterAsyn extends AsyncTask<String, Void, String> {
	private StudyRouster mRouster;
	private Context mContext;
	private byte[] mHeadImage;

	public AddRousterAsyn(StudyRouster rouster, Context context) {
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
				StudyApplication.ADD_USER_STRING, list);
		if (result == null || result.getStatusCode() != 200) {
			return null;
		}
		// 好友头像
		String himg = mRouster.getHeadUrl();
		if (mRouster.getHeadImage() == null && himg != null && himg.length() > 0) {
			try {
				mHeadImage = ImageTools.getImage(himg);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
			PreferencesUtils.showMsg(mContext, msg.length() > 0 ? msg : "添加好友失败");
			return;
		}

		StudyGroup group = null;
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			if ("wdhy".equals(groups.get(i).getId())) {
				group = groups.get(i);
				break;
			}
		}
		if (group == null) {
			group = new StudyGroup();
			group.setId("wdhy");
			group.setName(mContext.getString(R.string.my_friends));
			DBManager.Instance(mContext).getRousterDb().insertGroup(group);
			KernerHouse.instance().addRousterGroup(group);
		}

		StudyRouster friend = null;
		for (int i = 0; i < group.getRousterList().size(); i++) {
			if (group.getRousterList().get(i).getJid().equals(mRouster.getJid())) {
				friend = group.getRousterList().get(i);
				break;
			}
		}
		if (friend == null) {
			friend = copyOf(mRouster);
			group.addRouster(friend);
		}
		friend.setGroupId("wdhy");
		friend.setType(1);
		if (mHeadImage != null) {
			friend.setHeadImage(mHeadImage);
		}
		DBManager.Instance(mContext).getRousterDb().insertRouster(friend);

		EventBus.getDefault().post(new IRosterEvent(1));
		EventBus.getDefault().post(new IRosterEvent(2));
		PreferencesUtils.showMsg(mContext, "添加好友成功");
	}

	private StudyRouster copyOf(StudyRouster r) {
		StudyRouster c = new StudyRouster();
		c.setJid(r.getJid());
		c.setName(r.getName());
		c.setFn(r.getFn());
		c.setNickName(r.getNickName());
		c.setHeadUrl(r.getHeadUrl());
		c.setHeadImage(r.getHeadImage());
		c.setSex(r.getSex());
		c.setBDAY(r.getBDAY());
		c.setLocal(r.getLocal());
		c.setSignature(r.getSignature());
		c.setNote(r.getNote());
		c.setPhone(r.getPhone());
		c.setROLE(r.getROLE());
		c.setORGNAME(r.getORGNAME());
		c.setLOCALITY(r.getLOCALITY());
		c.setDESC(r.getDESC());
		c.setLevel(r.getLevel());
		c.setPublic_Type(r.getPublicType());
		return c;
	}
}
