/*
 * Stores groups in a "cluster" table keyed by a text id, on a database the caller provides.
 * insertCluster adds a group or replaces the one with the same id. queryClusterList appends the
 * groups of one type to a caller's list, in rowid order.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyCluster;

/**
 * 群组表
 */
public class ClusterDb {
	private static final String TABLE = "cluster";
	private final SQLiteDatabase mDb;

	public ClusterDb(SQLiteDatabase db) {
		mDb = db;
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id TEXT PRIMARY KEY, name TEXT, headphoto TEXT, remark TEXT, manager TEXT,"
				+ " membercount TEXT, type TEXT)");
	}

	public void insertCluster(StudyCluster c) {
		ContentValues cv = new ContentValues();
		cv.put("id", c.getId());
		cv.put("name", c.getName());
		cv.put("headphoto", c.getHeadPhoto());
		cv.put("remark", c.getRemark());
		cv.put("manager", c.getManager());
		cv.put("membercount", c.getGroupMemberCount());
		cv.put("type", c.getType());
		// A replace deletes the old row and inserts a new one with a new rowid, so an updated
		// group moves to the end of the query order.
		mDb.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 某类别（cluster_type）的群组，按创建顺序 */
	public void queryClusterList(List<StudyCluster> out, String type) {
		// Ordering by rowid follows insertion order, which after a replace is the time of the last
		// write.
		Cursor c = mDb.rawQuery("SELECT id, name, headphoto, remark, manager, membercount, type FROM "
				+ TABLE + " WHERE type=? ORDER BY rowid", new String[] { type });
		try {
			// Results are appended to out without clearing it.
			while (c.moveToNext()) {
				StudyCluster cl = new StudyCluster();
				cl.setId(c.getString(0));
				cl.setName(c.getString(1));
				cl.setHeadPhoto(c.getString(2));
				cl.setRemark(c.getString(3));
				cl.setManager(c.getString(4));
				cl.setGroupMemberCount(c.getString(5));
				cl.setType(c.getString(6));
				out.add(cl);
			}
		} finally {
			c.close();
		}
	}
}
