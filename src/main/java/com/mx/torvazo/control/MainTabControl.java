/*
 * Keeps the two tab badges of the main activity in step with unread counts held by KernerHouse.
 * The constructor loads the saved chats, draws the badges once and registers with EventBus.
 * Received-message events and every message event on the main thread then recount both badges.
 * removeEvent must be called when the activity goes away so the bus releases this object.
 */
package com.mx.torvazo.control;

import java.util.List;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.activity.MainTabActivity;

import de.greenrobot.event.EventBus;

/**
 * 主界面的事件控制：收到消息、会话已读或删除后，刷新标签上的彩色小图标。
 * 消息标签(2)显示全部会话的未读数；首页标签(1)显示通知公告（level 1）会话的未读数。
 * 未读数由 KernerHouse 维护，事件发出前已更新。
 */
public class MainTabControl {
	private MainTabActivity mActivity;

	public MainTabControl(MainTabActivity activity) {
		mActivity = activity;
		// 上次未读的会话
		KernerHouse.instance().loadChatFromDb(activity);
		refreshBadge();
		// Registration comes after the first refresh. EventBus delivers to the onEventMainThread
		// methods on the main thread.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(IChatEvent event) {
		// Only on_receive chat events change the badges; other chat event types are ignored.
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			refreshBadge();
		}
	}

	public void onEventMainThread(IMessageEvent event) {
		refreshBadge();
	}

	private void refreshBadge() {
		KernerHouse house = KernerHouse.instance();
		int notice = 0;
		List<StudyMessage> chats = house.getChatList();
		for (int i = 0; i < chats.size(); i++) {
			StudyMessage msg = chats.get(i);
			// Only level-1 chats count toward tab 1. For example, two level-1 chats with 3 and 2
			// unread show "5".
			if (msg.getLevel() == 1) {
				notice += house.getUnreadCount(msg.getToJid());
			}
		}
		mActivity.updateBadge(1, String.valueOf(notice));
		// Tab 2 uses the overall unread total from the count method that takes no arguments.
		mActivity.updateBadge(2, String.valueOf(house.getUnreadCount()));
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}
}
