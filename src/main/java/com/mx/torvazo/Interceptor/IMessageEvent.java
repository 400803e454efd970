/*
 * Immutable event holding an action kind and a conversation jid; a null jid is stored as an empty
 * string.
 */
package com.mx.torvazo.Interceptor;

/**
 * 会话状态事件：某个会话已读。KernerHouse 的未读数已更新。
 */
public class IMessageEvent {
	public enum eMsgExecution {
		/** 会话已读 */
		on_read,
	}

	private eMsgExecution mType;
	private String mJid;

	public IMessageEvent(eMsgExecution type, String jid) {
		mType = type;
		mJid = jid == null ? "" : jid;
	}

	public eMsgExecution getType() {
		return mType;
	}

	/** 会话对方的 jid */
	public String getJid() {
		return mJid;
	}
}
