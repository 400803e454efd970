/*
 * Keeps playback-duration records by type so they can be read in batches, sent elsewhere and then
 * removed by row id. Reads replace the caller's list, and deleting a sent batch runs in one
 * transaction.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.PlayLogModel;

/**
 * 播放日志表：视频/资讯的播放时长，上传成功后删除
 */
public class PlayLogDb {
	private static final String TABLE = "play_log";
	private final SQLiteDatabase mDb;

	public PlayLogDb(SQLiteDatabase db) {
		mDb = db;
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, res_id TEXT,"
				+ " time_long INTEGER, play_time TEXT)");
	}

	/**
	 * 把 out 换成 type 类的日志（先清空）
	 * @param type "0" 资源圈  "1" 资讯
	 */
	public void queryPlayLogs(List<PlayLogModel> out, String type) {
		Cursor c = mDb.rawQuery("SELECT id, type, res_id, time_long, play_time FROM " + TABLE
				+ " WHERE type=? ORDER BY id", new String[] { type });
		// out is cleared only after rawQuery returns, so a failing query leaves the caller's list
		// as it was.
		out.clear();
		try {
			while (c.moveToNext()) {
				PlayLogModel log = new PlayLogModel();
				// The row id is kept on each model because delPlayLogs deletes by it.
				log.setId(c.getInt(0));
				log.setType(c.getString(1));
				log.setResId(c.getString(2));
				log.setTimeLong(c.getInt(3));
				log.setPlayTime(c.getString(4));
				out.add(log);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 删除已经上传的日志
	 */
	public void delPlayLogs(List<PlayLogModel> list) {
		// One transaction makes the batch delete all-or-nothing and avoids a separate commit for
		// every row.
		mDb.beginTransaction();
		try {
			for (PlayLogModel log : list) {
				mDb.delete(TABLE, "id=?", new String[] { String.valueOf(log.getId()) });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * 清空日志表
	 */
	public void delVideoPlayTimeLog() {
		// Removes rows of every type, not just one.
		mDb.delete(TABLE, null, null);
	}
}
