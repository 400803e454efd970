/*
 * Keeps one shared SQLite helper for the database file and hands out per-table wrapper objects,
 * each built on the writable database. onCreate and onUpgrade do nothing. Instead, each wrapper's
 * constructor runs CREATE TABLE IF NOT EXISTS, so a table comes into being the first time its
 * getter is called.
 */
package com.mx.torvazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理：一个库，各表由各自的表类在首次使用时建立
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "ngt.db";
	private static DBManager mInstance;

	private DBManager(Context context) {
		// The application context is passed, so the singleton never holds on to the Activity or
		// Service that first asked for it. The version is fixed at 1 and onUpgrade is empty, so
		// schema changes live only in the table classes' DDL.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	/**
	 * Synchronized so that two threads making the first call cannot build two helpers.
	 */
	public static synchronized DBManager Instance(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every getter builds a new wrapper whose constructor re-runs its CREATE statement. IF NOT
	 * EXISTS makes that repeat harmless.
	 */
	public BusinessDb getBusinessDb() {
		return new BusinessDb(getWritableDatabase());
	}

	public NotifyMessageDb getNotifyMessageDb() {
		return new NotifyMessageDb(getWritableDatabase());
	}

	public MySettingDb getMySettingDb() {
		return new MySettingDb(getWritableDatabase());
	}

	public PlayLogDb getTbPlayLog() {
		return new PlayLogDb(getWritableDatabase());
	}

	public NewsDb getNewsDb() {
		return new NewsDb(getWritableDatabase());
	}

	public RousterDb getRousterDb() {
		return new RousterDb(getWritableDatabase());
	}

	public ClusterDb getClusterDb() {
		return new ClusterDb(getWritableDatabase());
	}
}
