/*
 * Adds a friend on the server through the shared FriendAsyn flow, then mirrors the result locally.
 * After an HTTP 200, onPosted runs on the background thread and downloads the friend's head image
 * if none is held yet. onSuccess then runs on the main thread: it finds or creates the group with
 * id "wdhy", puts a copy of the contact in it, writes the group and contact to the roster table
 * and posts two IRosterEvents.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 添加好友：提交 add_user_friends.action，成功后把此人放进"我的好友"分组（表和内存），发出 IRosterEvent
 */
public class AddRousterAsyn extends FriendAsyn {
	private byte[] mHeadImage;

	public AddRousterAsyn(StudyRouster rouster, Context context) {
		super(rouster, context, StudyApplication.ADD_USER_STRING, "添加好友失败");
	}

	@Override
	protected void onPosted() {
		// 好友头像
		String himg = mRouster.getHeadUrl();
		// Downloads only when the contact has no image bytes but has a non-empty URL; a failed
		// download leaves mHeadImage null, so the add still succeeds without a picture.
		if (mRouster.getHeadImage() == null && himg != null && himg.length() > 0) {
			try {
				mHeadImage = ImageTools.getImage(himg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSuccess() {
		StudyGroup group = null;
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			if ("wdhy".equals(groups.get(i).getId())) {
				group = groups.get(i);
				break;
			}
		}
		// The group is created in both the table and KernerHouse, so later adds find it instead of
		// making a second one.
		if (group == null) {
			group = new StudyGroup();
			group.setId("wdhy");
			group.setName(mContext.getString(R.string.my_friends));
			DBManager.Instance(mContext).getRousterDb().insertGroup(group);
			KernerHouse.instance().addRousterGroup(group);
		}

		// Matching by jid means adding someone already in the group updates that entry instead of
		// adding a duplicate.
		StudyRouster friend = null;
		for (int i = 0; i < group.getRousterList().size(); i++) {
			if (group.getRousterList().get(i).getJid().equals(mRouster.getJid())) {
				friend = group.getRousterList().get(i);
				break;
			}
		}
		if (friend == null) {
			// A copy is stored, so the group does not share the caller's StudyRouster object.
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
