/*
 * Removes a friend on the server through FriendAsyn. Once the server returns ret "true", it
 * deletes the contact from the "wdhy" group in both the roster table and the KernerHouse group
 * list, then posts IRosterEvent(2).
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 删除好友：提交 del_user_friends.action，成功后从"我的好友"分组（表和内存）去掉此人，发出 IRosterEvent
 */
public class DelRousterAsyn extends FriendAsyn {

	public DelRousterAsyn(StudyRouster rouster, Context context) {
		super(rouster, context, StudyApplication.DELETE_USER_STRING, "删除好友失败");
	}

	@Override
	protected void onSuccess() {
		DBManager.Instance(mContext).getRousterDb().deleteRouster("wdhy", mRouster.getJid());
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			if ("wdhy".equals(groups.get(i).getId())) {
				List<StudyRouster> rs = groups.get(i).getRousterList();
				// Walks backwards so that removing index j does not shift entries still to be
				// checked, which also drops every duplicate with the same jid.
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
