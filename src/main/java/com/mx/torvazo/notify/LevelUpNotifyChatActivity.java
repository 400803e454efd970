/*
 * Subclass of the service-account conversation that hides the input bar and heads untitled
 * messages with a fixed notice label.
 */
package com.mx.torvazo.notify;

/**
 * 通知公告类服务号（level 1，extras "ID"、"NAME"）：只列出该服务号发布的公告，不能在这里回复。
 */
public class LevelUpNotifyChatActivity extends NotificationChatActivity {

	@Override
	protected boolean canSend() {
		return false;
	}

	@Override
	protected String titleOf(com.mx.torvazo.model.StudyMessage m) {
		if (m.getMessageTitle().length() > 0) {
			return m.getMessageTitle();
		}
		return "[通知公告]";
	}
}
