/*
 * Stores the contact list as groups plus members. Members are keyed by (groupid, jid), so one
 * person can sit in several groups. Inserts use REPLACE on that key. Updates go through toValues
 * with a flag that keeps an already stored head image when the incoming one is null. Text fields
 * pass through str and are stored as empty strings instead of null, which matters because lookups
 * and updates match groupid and jid by equality. queryGroupList walks the groups in stored order
 * and fills each group's member list through the shared query helper.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;

/**
 * 通讯录表：分组表 rouster_group 与联系人表 rouster（同一联系人在一个分组里只存一行）
 */
public class RousterDb {
	private static final String TABLE_GROUP = "rouster_group";
	private static final String TABLE = "rouster";
	/**
	 * The order of these names fixes the cursor indexes 0 to 19 read in query.
	 */
	private static final String COLUMNS = "groupid, jid, name, fn, nickname, himg, headimage, sex, bday, local,"
			+ " signature, note, phone, role, orgname, locality, descr, type, level, publictype";
	private final SQLiteDatabase mDb;

	public RousterDb(SQLiteDatabase db) {
		mDb = db;
		// The group id is the text primary key, so inserting a group with an existing id replaces
		// that group's row.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP
				+ " (id TEXT PRIMARY KEY, name TEXT, code TEXT, ver TEXT)");
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (groupid TEXT, jid TEXT, name TEXT, fn TEXT, nickname TEXT, himg TEXT, headimage BLOB,"
				+ " sex TEXT, bday TEXT, local TEXT, signature TEXT, note TEXT, phone TEXT, role TEXT,"
				+ " orgname TEXT, locality TEXT, descr TEXT, type INTEGER, level INTEGER, publictype TEXT,"
				+ " PRIMARY KEY (groupid, jid))");
	}

	/** 清空全部分组和联系人 */
	public void deleteAll() {
		// Runs as two independent statements, members first and then groups.
		mDb.delete(TABLE, null, null);
		mDb.delete(TABLE_GROUP, null, null);
	}

	/** 删除某分组下的全部联系人 */
	public void deleteAllRouster(String groupId) {
		mDb.delete(TABLE, "groupid=?", new String[] { groupId });
	}

	/** 删除分组及其联系人 */
	public void deleteGroup(String groupId) {
		// Members are deleted first, then the group row; neither step needs the other to find
		// rows.
		mDb.delete(TABLE, "groupid=?", new String[] { groupId });
		mDb.delete(TABLE_GROUP, "id=?", new String[] { groupId });
	}

	public void insertGroup(StudyGroup g) {
		ContentValues cv = new ContentValues();
		cv.put("id", g.getId());
		cv.put("name", g.getName());
		cv.put("code", g.getCode());
		cv.put("ver", g.getVer());
		// CONFLICT_REPLACE deletes the old row and inserts a new one. A replaced group therefore
		// gets a new rowid and moves to the end of queryGroupList's rowid order.
		mDb.insertWithOnConflict(TABLE_GROUP, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertRouster(StudyRouster r) {
		// With withNullImage true, a null head image is written as NULL and clears any stored
		// image for the same (groupid, jid). Like groups, a replaced member gets a new rowid and
		// moves to the end of query order.
		mDb.insertWithOnConflict(TABLE, null, toValues(r, true), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertRousterLis(List<StudyRouster> list) {
		// A single transaction commits all rows together instead of once per insert.
		mDb.beginTransaction();
		try {
			for (StudyRouster r : list) {
				insertRouster(r);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** 删除某分组下的一个联系人 */
	public void deleteRouster(String groupId, String jid) {
		mDb.delete(TABLE, "groupid=? AND jid=?", new String[] { groupId, jid });
	}

	/** 按分组和 jid 更新一批联系人（含头像） */
	public void updateRousterList(List<StudyRouster> list) {
		mDb.beginTransaction();
		try {
			for (StudyRouster r : list) {
				// A null group id or jid becomes an empty string here, the same way toValues
				// stored it, so the WHERE still finds the row.
				mDb.update(TABLE, toValues(r, false), "groupid=? AND jid=?",
						new String[] { str(r.getGroupId()), str(r.getJid()) });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** 更新某人的资料（所有分组里的这一 jid） */
	public void updateRouster(StudyRouster r) {
		ContentValues cv = toValues(r, false);
		// groupid and type are dropped so this update, which matches the jid in every group,
		// neither moves rows between groups nor changes their category. For example, a jid in two
		// groups has both rows' profile fields rewritten.
		cv.remove("groupid");
		cv.remove("type");
		mDb.update(TABLE, cv, "jid=?", new String[] { str(r.getJid()) });
	}

	/** 某分组下某类别（type）的联系人 */
	public void queryRousterByGroupId(String groupId, List<StudyRouster> out, int type) {
		// type is an INTEGER column compared with a text argument. SQLite's column affinity
		// converts the text to a number, so "2" matches 2.
		query("groupid=? AND type=?", new String[] { groupId, String.valueOf(type) }, out);
	}

	/** 某分组下某类别（type）、某服务号分类（publictype）的联系人 */
	public void queryRousterByGroupIdAndPublictype(String publictype, String groupId,
			List<StudyRouster> out, int type) {
		query("groupid=? AND type=? AND publictype=?",
				new String[] { groupId, String.valueOf(type), publictype }, out);
	}

	/** 没有时返回 null */
	public StudyRouster queryByJid(String groupId, String jid) {
		// The (groupid, jid) primary key allows at most one row, so the first match is the only
		// one.
		List<StudyRouster> list = new java.util.ArrayList<StudyRouster>();
		query("groupid=? AND jid=?", new String[] { groupId, jid }, list);
		return list.size() > 0 ? list.get(0) : null;
	}

	/** 按存入顺序读出全部分组，每组带上其联系人 */
	public void queryGroupList(List<StudyGroup> out) {
		// rowid order reflects when each group row was last inserted or replaced.
		Cursor c = mDb.rawQuery("SELECT id, name, code, ver FROM " + TABLE_GROUP + " ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				StudyGroup g = new StudyGroup();
				g.setId(c.getString(0));
				g.setName(c.getString(1));
				g.setCode(c.getString(2));
				g.setVer(c.getString(3));
				// Runs one member query per group and fills the group's own list in place.
				query("groupid=?", new String[] { g.getId() }, g.getRousterList());
				out.add(g);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * where is pasted into the SQL text while the values travel as bound args. Rows are appended
	 * to out, which is never cleared here.
	 */
	private void query(String where, String[] args, List<StudyRouster> out) {
		Cursor c = mDb.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where
				+ " ORDER BY rowid", args);
		try {
			while (c.moveToNext()) {
				StudyRouster r = new StudyRouster();
				r.setGroupId(c.getString(0));
				r.setJid(c.getString(1));
				r.setName(c.getString(2));
				r.setFn(c.getString(3));
				r.setNickName(c.getString(4));
				r.setHeadUrl(c.getString(5));
				r.setHeadImage(c.getBlob(6));
				r.setSex(c.getString(7));
				r.setBDAY(c.getString(8));
				r.setLocal(c.getString(9));
				r.setSignature(c.getString(10));
				r.setNote(c.getString(11));
				r.setPhone(c.getString(12));
				r.setROLE(c.getString(13));
				r.setORGNAME(c.getString(14));
				r.setLOCALITY(c.getString(15));
				r.setDESC(c.getString(16));
				r.setType(c.getInt(17));
				r.setLevel(c.getInt(18));
				r.setPublic_Type(c.getString(19));
				out.add(r);
			}
		} finally {
			c.close();
		}
	}

	/** withNullImage 为 false 时，没有头像数据就不改动已存的头像 */
	private ContentValues toValues(StudyRouster r, boolean withNullImage) {
		ContentValues cv = new ContentValues();
		cv.put("groupid", str(r.getGroupId()));
		cv.put("jid", str(r.getJid()));
		cv.put("name", str(r.getName()));
		cv.put("fn", str(r.getFn()));
		cv.put("nickname", str(r.getNickName()));
		cv.put("himg", str(r.getHeadUrl()));
		// For inserts (withNullImage true), a missing image is written as NULL. For updates, the
		// column is left out so the stored blob stays.
		if (r.getHeadImage() != null || withNullImage) {
			cv.put("headimage", r.getHeadImage());
		}
		cv.put("sex", str(r.getSex()));
		cv.put("bday", str(r.getBDAY()));
		cv.put("local", str(r.getLocal()));
		cv.put("signature", str(r.getSignature()));
		cv.put("note", str(r.getNote()));
		cv.put("phone", str(r.getPhone()));
		cv.put("role", str(r.getROLE()));
		cv.put("orgname", str(r.getORGNAME()));
		cv.put("locality", str(r.getLOCALITY()));
		cv.put("descr", str(r.getDESC()));
		cv.put("type", r.getType());
		cv.put("level", r.getLevel());
		cv.put("publictype", str(r.getPublicType()));
		return cv;
	}

	/**
	 * Turns null into an empty string so that stored keys and the keys later passed to update and
	 * delete line up.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
	}
}
