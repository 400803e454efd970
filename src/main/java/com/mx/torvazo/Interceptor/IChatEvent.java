/*
 * Event carrying a message kind and a never-null list of messages. The single-message constructor
 * wraps one message in a fresh list.
 */
package com.mx.torvazo.Interceptor;

import java.util.ArrayList;
import java.util.List;

import com.mx.torvazo.model.StudyMessage;

/**
 * 聊天消息事件：收到或发出了消息。消息已存入本地库，KernerHouse 的会话和未读数已更新。
 */
public class IChatEvent {
	public enum eMsgType {
		/** 收到新消息 */
		on_receive,
		/** 自己发出了消息 */
		on_send,
		/** 发送失败 */
		on_send_fail,
	}

	private eMsgType mType;
	private List<StudyMessage> mMessagesList;

	public IChatEvent(eMsgType type, List<StudyMessage> list) {
		mType = type;
		// A null list becomes an empty one, so getMessagesList and getJid need no null check; a
		// given list is kept, not copied.
		mMessagesList = list == null ? new ArrayList<StudyMessage>() : list;
	}

	public IChatEvent(eMsgType type, StudyMessage message) {
		this(type, new ArrayList<StudyMessage>());
		mMessagesList.add(message);
	}

	public eMsgType getType() {
		return mType;
	}

	public List<StudyMessage> getMessagesList() {
		return mMessagesList;
	}

	/** 会话对方的 jid（取最后一条消息的），没有消息时为 "" */
	public String getJid() {
		if (mMessagesList.size() == 0) {
			return "";
		}
		return mMessagesList.get(mMessagesList.size() - 1).getToJid();
	}
}
