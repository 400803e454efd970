/*
 * Stores the device's single settings row (id 1) and maps it to and from StudySetting. Reading
 * falls back to writing a freshly constructed StudySetting when the row is missing. Writing always
 * replaces the whole row.
 */
package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudySetting;

/**
 * 本机设置表，只有一行（id=1）
 */
public class MySettingDb {
	private static final String TABLE = "my_setting";
	private final SQLiteDatabase mDb;

	public MySettingDb(SQLiteDatabase db) {
		mDb = db;
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY, voice INTEGER, shake INTEGER, rouster_ver TEXT, wall TEXT)");
	}

	/** 读出本机设置；还没有存过时建立并返回默认设置（响铃、震动都打开） */
	public StudySetting queryIsLocalDb() {
		// On a missing row, the new object's own field values are saved and returned, so later
		// calls read back those same values.
		StudySetting s = new StudySetting();
		Cursor c = mDb.rawQuery("SELECT voice, shake, rouster_ver, wall FROM " + TABLE + " WHERE id=1", null);
		try {
			if (c.moveToFirst()) {
				s.setVoice(c.getInt(0));
				s.setShake(c.getInt(1));
				s.setRousterVer(c.getString(2));
				s.setWall(c.getString(3));
			} else {
				updateMySetting(s);
			}
		} finally {
			c.close();
		}
		return s;
	}

	public void updateMySetting(StudySetting s) {
		ContentValues cv = new ContentValues();
		cv.put("id", 1);
		cv.put("voice", s.getVoice());
		cv.put("shake", s.getShake());
		cv.put("rouster_ver", s.getRousterVer());
		cv.put("wall", s.getWall());
		// replace removes any row with id 1 and inserts again, so every column is overwritten,
		// including nulls taken from the object.
		mDb.replace(TABLE, null, cv);
	}
}
