/*
 * Serializable chat or notice message with null-guarded string setters. getSummary turns its level
 * and messageType into the single line shown in lists, and ChatActivity reads it to draw each
 * bubble.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 一条聊天/通知消息。
 * toJid/toName/toImageURL 总是会话的对方（收到的消息里就是发送者），
 * fromJID/fromName/fromImageURL 是实际发出这条消息的人。
 * messageType：1 文本，2 图片，3 语音，7 富文本，8 通知，20 MP3，21 文件，22 带标题消息。
 * level：1 通知公告类服务号，2 个人聊天，3 服务号聊天。
 */
public class StudyMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 本地库中的行号，未入库时为 0 */
	private long id;
	/** XMPP 消息包的 id */
	private String msgId = "";
	private String fromJID = "";
	private String fromName = "";
	private String fromImageURL = "";
	private String toJid = "";
	private String toName = "";
	private String toImageURL = "";
	private String textContent = "";
	/** 图片的网址，或本机文件路径 */
	private String imgContent = "";
	private String messageTitle = "";
	/**
	 * The defaults make a new message a type 1 text at level 2, so one built only with
	 * setTextContent summarises as its text.
	 */
	private int messageType = 1;
	private int level = 2;
	/** 发出或收到的时间（毫秒） */
	private long time;
	/** true 表示是自己发出的 */
	private boolean mine;
	private boolean read;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId == null ? "" : msgId;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID == null ? "" : fromJID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName == null ? "" : fromName;
	}

	public String getFromImageURL() {
		return fromImageURL;
	}

	public void setFromImageURL(String fromImageURL) {
		this.fromImageURL = fromImageURL == null ? "" : fromImageURL;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid == null ? "" : toJid;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName == null ? "" : toName;
	}

	public String getToImageURL() {
		return toImageURL;
	}

	public void setToImageURL(String toImageURL) {
		this.toImageURL = toImageURL == null ? "" : toImageURL;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent == null ? "" : textContent;
	}

	public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent == null ? "" : imgContent;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle == null ? "" : messageTitle;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/** 会话列表和通知里显示的一行摘要 */
	public String getSummary() {
		// Level decides first. A level 1 message is summarised by its title whatever its
		// messageType, falling back to a bracketed label when the title is empty.
		if (level == 1) {
			return messageTitle.length() > 0 ? messageTitle : "[通知公告]";
		}
		// Other levels switch on messageType, and only type 1 shows the body itself; a type 2
		// message yields the image label even when imgContent holds a path.
		switch (messageType) {
		case 1:
			return textContent;
		case 2:
			return "[图片]";
		case 3:
			return "[语音消息]";
		case 7:
			return "[富文本消息]";
		case 8:
			// Type 8 follows the same title-or-label rule as level 1.
			return messageTitle.length() > 0 ? messageTitle : "[通知]";
		case 20:
			return "[MP3]";
		case 21:
			return "[文件]";
		case 22:
			// Type 22 has no fallback, so an empty title gives an empty summary.
			return messageTitle;
		default:
			// Unlisted types, e.g. 5 or 23, get the generic multimedia label.
			return "[多媒体消息]";
		}
	}
}
