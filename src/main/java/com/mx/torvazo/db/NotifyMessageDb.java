/*
 * Persists chat and notification messages, split by signed-in account (owner) and by peer
 * (to_jid). insertMessage writes the generated row id back into the StudyMessage, which later lets
 * setMessageImagePath target that exact row. All readers build messages through one private query
 * helper whose cursor indexes follow COLUMNS. Read state is stored as 0/1 and is counted and
 * cleared per conversation.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyMessage;

/**
 * 消息表：个人聊天和服务号（通知）消息都存在这里，按登录帐号（owner）和会话对方（to_jid）区分
 */
public class NotifyMessageDb {
	private static final String TABLE = "notify_message";
	/**
	 * The order of these names fixes the cursor indexes 0 to 15 that query reads. Adding or
	 * reordering a column means changing both places together. owner is not selected.
	 */
	private static final String COLUMNS = "id, msgid, from_jid, from_name, from_img, to_jid, to_name, to_img,"
			+ " text, img, title, type, level, time, mine, isread";
	private final SQLiteDatabase mDb;

	public NotifyMessageDb(SQLiteDatabase db) {
		mDb = db;
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, msgid TEXT, from_jid TEXT,"
				+ " from_name TEXT, from_img TEXT, to_jid TEXT, to_name TEXT, to_img TEXT, text TEXT,"
				+ " img TEXT, title TEXT, type INTEGER, level INTEGER, time INTEGER, mine INTEGER,"
				+ " isread INTEGER)");
	}

	/** 存入一条消息，并把新行号写回 message */
	public long insertMessage(String owner, StudyMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("owner", owner);
		cv.put("msgid", m.getMsgId());
		cv.put("from_jid", m.getFromJID());
		cv.put("from_name", m.getFromName());
		cv.put("from_img", m.getFromImageURL());
		cv.put("to_jid", m.getToJid());
		cv.put("to_name", m.getToName());
		cv.put("to_img", m.getToImageURL());
		cv.put("text", m.getTextContent());
		cv.put("img", m.getImgContent());
		cv.put("title", m.getMessageTitle());
		cv.put("type", m.getMessageType());
		cv.put("level", m.getLevel());
		cv.put("time", m.getTime());
		cv.put("mine", m.isMine() ? 1 : 0);
		cv.put("isread", m.isRead() ? 1 : 0);
		// insert returns -1 when the row cannot be written. That value is stored on the message
		// and returned as is.
		long id = mDb.insert(TABLE, null, cv);
		m.setId(id);
		return id;
	}

	/** 与 toJid 的全部消息，按先后顺序 */
	public void queryMessages(String owner, String toJid, List<StudyMessage> out) {
		query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE owner=? AND to_jid=? ORDER BY id",
				new String[] { owner, toJid }, out);
	}

	/** 每个会话的最后一条消息，最新的会话在前 */
	public void queryLastMessages(String owner, List<StudyMessage> out) {
		// The inner query takes the highest id per to_jid for this owner, which is the latest
		// message of each conversation. For example, rows 3 and 7 for peer A and row 5 for peer B
		// give 7 then 5 under the descending order.
		query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE id IN (SELECT MAX(id) FROM " + TABLE
				+ " WHERE owner=? GROUP BY to_jid) ORDER BY id DESC", new String[] { owner }, out);
	}

	/** 与 toJid 会话的未读条数 */
	public int queryUnreadCount(String owner, String toJid) {
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE
				+ " WHERE owner=? AND to_jid=? AND isread=0", new String[] { owner, toJid });
		try {
			// COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 把与 toJid 的会话全部标为已读 */
	public void setRead(String owner, String toJid) {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		// Matching only isread=0 leaves already-read rows unwritten. The number of changed rows is
		// ignored.
		mDb.update(TABLE, cv, "owner=? AND to_jid=? AND isread=0", new String[] { owner, toJid });
	}

	/** 图片下载到本机后，记下本机路径（按行号） */
	public boolean setMessageImagePath(StudyMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("img", m.getImgContent());
		// Matches on the local autoincrement id set by insertMessage or query, not on msgid.
		// Returns true when at least one row changed.
		return mDb.update(TABLE, cv, "id=?", new String[] { String.valueOf(m.getId()) }) > 0;
	}

	/**
	 * Results are appended to out, not replacing it. Flags are decoded as value == 1, so any
	 * stored value other than 1 reads as false.
	 */
	private void query(String sql, String[] args, List<StudyMessage> out) {
		Cursor c = mDb.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				StudyMessage m = new StudyMessage();
				m.setId(c.getLong(0));
				m.setMsgId(c.getString(1));
				m.setFromJID(c.getString(2));
				m.setFromName(c.getString(3));
				m.setFromImageURL(c.getString(4));
				m.setToJid(c.getString(5));
				m.setToName(c.getString(6));
				m.setToImageURL(c.getString(7));
				m.setTextContent(c.getString(8));
				m.setImgContent(c.getString(9));
				m.setMessageTitle(c.getString(10));
				m.setMessageType(c.getInt(11));
				m.setLevel(c.getInt(12));
				m.setTime(c.getLong(13));
				m.setMine(c.getInt(14) == 1);
				m.setRead(c.getInt(15) == 1);
				out.add(m);
			}
		} finally {
			c.close();
		}
	}
}
