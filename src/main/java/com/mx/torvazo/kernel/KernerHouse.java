/*
 * Holds the signed-in user's contact groups and conversation state in one process-wide instance.
 * Contact methods work on CopyOnWriteArrayLists without locking, while the conversation list and
 * unread counts are changed only inside synchronized methods. loadChatFromDb fills the
 * conversations once per account, addMessage and setRead keep them current afterwards, and reset
 * empties every field so the next account reloads from the database.
 */
package com.mx.torvazo.kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Service;
import android.content.Context;

import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 内存中的通讯录和会话状态（单例）。
 * 通讯录由 RousterAbility 在后台线程写入、界面读取，所以分组列表用 CopyOnWriteArrayList。
 * 会话列表保存每个会话的最后一条消息和未读数，由 StudyConnectionAdapter、发送任务和聊天界面更新，
 * 更新后才发出 IChatEvent / IMessageEvent，订阅者收到事件时这里已是最新状态。
 */
public class KernerHouse {
	private static KernerHouse mInstance;

	/**
	 * Creates the single instance on first use; synchronized so concurrent first calls cannot
	 * build two.
	 */
	public static synchronized KernerHouse instance() {
		if (mInstance == null) {
			mInstance = new KernerHouse();
		}
		return mInstance;
	}

	private KernerHouse() {
	}

	// ---------------- 通讯录 ----------------

	private final List<StudyGroup> mRousterGroup = new CopyOnWriteArrayList<StudyGroup>();
	/** 需要下载头像并写回数据库的联系人 */
	private final List<StudyRouster> mUpdateList = new CopyOnWriteArrayList<StudyRouster>();
	private boolean mIsLoadRouster = false;
	/** 内存通讯录里没有自己时用的自己的资料（从本地库读出，或由本机保存的帐号信息生成） */
	private StudyRouster mMyInfo;

	public boolean bIsLoadRouster() {
		return mIsLoadRouster;
	}

	public void setLoadRouster(boolean b) {
		mIsLoadRouster = b;
	}

	/** 从本地库读出全部分组及联系人，替换内存中的通讯录 */
	public void loadRousterFromDb(Context context) {
		// Reads into a local list first, so the shared list is cleared only after the database
		// query has finished.
		List<StudyGroup> list = new ArrayList<StudyGroup>();
		DBManager.Instance(context).getRousterDb().queryGroupList(list);
		mRousterGroup.clear();
		mRousterGroup.addAll(list);
	}

	public List<StudyGroup> getRousterGroup() {
		return mRousterGroup;
	}

	public List<StudyRouster> getUpdateList() {
		return mUpdateList;
	}

	public void addRousterGroup(StudyGroup g) {
		// Replaces any group with the same id; the new one goes to the end, so re-adding a group
		// also moves it last.
		StudyGroup old = findRousterGroup(g.getId());
		if (old != null) {
			mRousterGroup.remove(old);
		}
		mRousterGroup.add(g);
	}

	public StudyGroup findRousterGroup(String code) {
		for (StudyGroup g : mRousterGroup) {
			// Each stored group id must be non-null; a null code simply matches nothing.
			if (g.getId().equals(code)) {
				return g;
			}
		}
		return null;
	}

	public void clearAll() {
		mRousterGroup.clear();
	}

	/** 去掉某分组（及其联系人） */
	public void clearDataByGroupId(String groupId) {
		StudyGroup g = findRousterGroup(groupId);
		if (g != null) {
			mRousterGroup.remove(g);
		}
	}

	/** 某分组里的某个联系人；是自己而通讯录里没有自己时返回自己的资料；都没有时返回 null */
	public StudyRouster findRousterById(String groupId, String jid) {
		StudyGroup g = findRousterGroup(groupId);
		if (g != null) {
			for (StudyRouster r : g.getRousterList()) {
				if (jid.equals(r.getJid())) {
					return r;
				}
			}
		}
		// The fallback to the user's own profile ignores groupId, so a lookup of the own jid in
		// any group can return it; jid must not be null.
		if (mMyInfo != null && jid.equals(mMyInfo.getJid())) {
			return mMyInfo;
		}
		return null;
	}

	/** 在所有分组里按 jid 找联系人，没有时返回 null */
	public StudyRouster findRousterByJid(String jid) {
		for (StudyGroup g : mRousterGroup) {
			for (StudyRouster r : g.getRousterList()) {
				if (jid.equals(r.getJid())) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * 自己的资料：先找内存通讯录，再找本地库（"wdhy" 分组）。
	 * 都没有时：后台服务（RousterAbility）据 null 判断要从网络取通讯录，所以对 Service 返回 null；
	 * 界面则得到一份由本机保存的帐号（account_username、TRUENAME）生成的资料，以后一直用这一份。
	 */
	public StudyRouster getMyInfo(Context context) {
		String myJid = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		StudyRouster r = findRousterByJid(myJid);
		if (r != null) {
			return r;
		}
		r = DBManager.Instance(context).getRousterDb().queryByJid("wdhy", myJid);
		if (r != null) {
			mMyInfo = r;
			return r;
		}
		// A cached own profile is reused only if it belongs to the current account, so switching
		// accounts builds a new one.
		if (mMyInfo != null && mMyInfo.getJid().equals(myJid)) {
			return mMyInfo;
		}
		// Returning null to a Service lets it tell that the contact list still has to be fetched;
		// only non-Service callers get a generated profile.
		if (context instanceof Service) {
			return null;
		}
		mMyInfo = new StudyRouster();
		mMyInfo.setGroupId("wdhy");
		mMyInfo.setType(1);
		mMyInfo.setJid(myJid);
		mMyInfo.setNickName(PreferencesUtils.getSharePreStr(context, "TRUENAME"));
		return mMyInfo;
	}

	// ---------------- 当前聊天界面 ----------------

	private String mChatFromJid = "";
	private boolean mKeyHomeDown = false;

	/** 正在打开的聊天界面的对方 jid，没有时为 "" */
	public String getChatFromJid() {
		return mChatFromJid;
	}

	public void setChatFromJid(String jid) {
		// Null becomes "", so callers can compare with equals without a null check.
		mChatFromJid = jid == null ? "" : jid;
	}

	/** 聊天界面打开着，但用户按 Home 离开了应用 */
	public boolean getKeyHomeDown() {
		return mKeyHomeDown;
	}

	public void setKeyHomeDown(boolean b) {
		mKeyHomeDown = b;
	}

	// ---------------- 会话列表和未读数 ----------------

	/** 每个会话的最后一条消息，最新的在前 */
	private final List<StudyMessage> mChatList = new ArrayList<StudyMessage>();
	private final Map<String, Integer> mUnread = new HashMap<String, Integer>();
	/** 会话列表属于哪个帐号，"" 表示还没读过 */
	private String mChatOwner = "";

	/** 从本地库读出当前帐号的会话列表和未读数（已读过同一帐号的就不再读） */
	public synchronized void loadChatFromDb(Context context) {
		String owner = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		// Skips reloading for the same account; reset() sets the owner back to "" to force a
		// reload. If no account is saved, owner is "" and nothing is loaded.
		if (owner.equals(mChatOwner)) {
			return;
		}
		mChatList.clear();
		mUnread.clear();
		DBManager.Instance(context).getNotifyMessageDb().queryLastMessages(owner, mChatList);
		for (StudyMessage m : mChatList) {
			// Runs one count query per conversation. Only positive counts are stored, so the map
			// holds just the conversations with unread messages.
			int n = DBManager.Instance(context).getNotifyMessageDb().queryUnreadCount(owner, m.getToJid());
			if (n > 0) {
				mUnread.put(m.getToJid(), n);
			}
		}
		mChatOwner = owner;
	}

	/** 会话列表的拷贝 */
	public synchronized List<StudyMessage> getChatList() {
		// Returns a copy, so callers can iterate without holding the lock while other threads add
		// messages.
		return new ArrayList<StudyMessage>(mChatList);
	}

	/** 一条新消息（收到或发出）成为它所在会话的最后一条；未读的收到消息使未读数加一 */
	public synchronized void addMessage(StudyMessage m) {
		String jid = m.getToJid();
		// Conversations are keyed by getToJid; for a received message the adapter sets it to the
		// sender, so both directions share one entry. With the list [B, A], a new message in A
		// gives [A, B].
		for (int i = 0; i < mChatList.size(); i++) {
			if (mChatList.get(i).getToJid().equals(jid)) {
				mChatList.remove(i);
				break;
			}
		}
		mChatList.add(0, m);
		if (!m.isMine() && !m.isRead()) {
			// Only incoming unread messages count: an existing count of 2 becomes 3, and a missing
			// one becomes 1.
			mUnread.put(jid, getUnreadCount(jid) + 1);
		}
	}

	/** 会话已读 */
	public synchronized void setRead(String jid) {
		// Removes the entry rather than storing 0, keeping the map limited to conversations with
		// unread messages.
		mUnread.remove(jid);
	}

	/** 某会话的未读条数 */
	public synchronized int getUnreadCount(String jid) {
		Integer n = mUnread.get(jid);
		return n == null ? 0 : n;
	}

	/** 全部会话的未读条数之和（消息标签上的数字） */
	public synchronized int getUnreadCount() {
		int total = 0;
		for (Integer n : mUnread.values()) {
			total += n;
		}
		return total;
	}

	/** 注销时清空内存中的通讯录和会话，下一个帐号重新加载 */
	public synchronized void reset() {
		// Clears every field, including the contact-loaded flag and the own profile, so the next
		// account starts again from the database.
		mRousterGroup.clear();
		mUpdateList.clear();
		mIsLoadRouster = false;
		mMyInfo = null;
		mChatList.clear();
		mUnread.clear();
		mChatOwner = "";
		mChatFromJid = "";
		mKeyHomeDown = false;
	}
}
