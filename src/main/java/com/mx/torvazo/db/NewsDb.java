/*
 * Caches home-page news items in one table, tagged by a type string. replaceNews swaps out all
 * rows of one type inside a single transaction. The read side returns them in insertion order,
 * using the autoincrement _id. Only the homemain type has a public reader here; TYPE_LASTNEWS can
 * be written but is read through nothing shown.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyNews;

/**
 * 首页新闻表：轮播图片（"homemain"）与最新新闻（"lastnews"）
 */
public class NewsDb {
	private static final String TABLE = "news";
	public static final String TYPE_HOMEMAIN = "homemain";
	public static final String TYPE_LASTNEWS = "lastnews";
	private final SQLiteDatabase mDb;

	public NewsDb(SQLiteDatabase db) {
		mDb = db;
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsid TEXT, type TEXT, title TEXT,"
				+ " image_url TEXT, image_bmp TEXT, content_url TEXT, news_time TEXT)");
	}

	/** 用新的一组替换某类新闻 */
	public void replaceNews(String type, List<StudyNews> list) {
		// The delete and all inserts share one transaction. If an insert throws, the previous set
		// for this type survives instead of a partial list.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE, "type=?", new String[] { type });
			for (StudyNews news : list) {
				ContentValues cv = new ContentValues();
				cv.put("newsid", news.getId());
				cv.put("type", type);
				cv.put("title", news.getTitle());
				cv.put("image_url", news.getImageUrl());
				cv.put("image_bmp", news.getImageBmp());
				cv.put("content_url", news.getContentUrl());
				cv.put("news_time", news.getTime());
				mDb.insert(TABLE, null, cv);
			}
			// Without this mark, endTransaction rolls back, and the earlier delete is undone too.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** 首页轮播图片，按保存顺序 */
	public void queryHomemain(List<StudyNews> out) {
		queryByType(out, TYPE_HOMEMAIN);
	}

	/**
	 * Appends to out without clearing it, so a caller that reuses a list must clear it first or
	 * get duplicates.
	 */
	private void queryByType(List<StudyNews> out, String type) {
		// _id grows with each insert, so items come back in the order replaceNews received them.
		Cursor c = mDb.rawQuery("SELECT newsid, type, title, image_url, image_bmp, content_url, news_time FROM "
				+ TABLE + " WHERE type=? ORDER BY _id", new String[] { type });
		try {
			while (c.moveToNext()) {
				StudyNews news = new StudyNews();
				news.setId(c.getString(0));
				news.setType(c.getString(1));
				news.setTitle(c.getString(2));
				news.setImageUrl(c.getString(3));
				news.setImageBmp(c.getString(4));
				news.setContentUrl(c.getString(5));
				news.setTime(c.getString(6));
				out.add(news);
			}
		} finally {
			c.close();
		}
	}
}
