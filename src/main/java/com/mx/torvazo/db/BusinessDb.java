/*
 * Stores business module rows in a "business" table on a database the caller provides. The
 * constructor creates the table if it is absent. insertList writes a whole list in one
 * transaction, deletAll empties the table, and qureyBusinessList appends the children of one
 * parent code to a caller's list, in numeric index order.
 */
package com.mx.torvazo.db;

import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.BusinessItem;

/**
 * 业务模块表
 */
public class BusinessDb {
	private static final String TABLE = "business";
	/**
	 * The caller owns this database; it is never opened or closed here.
	 */
	private final SQLiteDatabase mDb;

	public BusinessDb(SQLiteDatabase db) {
		mDb = db;
		// Every column is TEXT and there is no key, so inserting the same list twice stores
		// duplicate rows.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (module_index TEXT, module_icon TEXT, module_type TEXT, module_name TEXT,"
				+ " module_code TEXT, module_data TEXT, local_path TEXT, parent_code TEXT)");
	}

	public void deletAll() {
		mDb.delete(TABLE, null, null);
	}

	public void insertList(List<BusinessItem> list) {
		// All inserts share one transaction. If an exception escapes the loop, endTransaction runs
		// without success being set and the whole batch is rolled back.
		mDb.beginTransaction();
		try {
			for (BusinessItem item : list) {
				ContentValues cv = new ContentValues();
				cv.put("module_index", item.module_index);
				cv.put("module_icon", item.module_icon);
				cv.put("module_type", item.module_type);
				cv.put("module_name", item.module_name);
				cv.put("module_code", item.module_code);
				cv.put("module_data", item.module_data);
				cv.put("local_path", item.local_path);
				// A null parent code is stored as "", which the query's ifnull match treats the
				// same way.
				cv.put("parent_code", item.parent_code == null ? "" : item.parent_code);
				mDb.insert(TABLE, null, cv);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * 查询 parentCode 下的模块，按 module_index 排序
	 * @param extraWhereSql 追加的条件（调用方给定的 SQL 片段，以 and 开头）
	 */
	public void qureyBusinessList(List<BusinessItem> out, String parentCode, String extraWhereSql) {
		// ifnull lets both NULL and "" match a parentCode of "". extraWhereSql is pasted in right
		// after the placeholder, and "" adds no condition. The numeric cast sorts "10" after "9"
		// instead of between "1" and "2".
		Cursor c = mDb.rawQuery("SELECT module_index, module_icon, module_type, module_name, module_code,"
				+ " module_data, local_path, parent_code FROM " + TABLE + " WHERE ifnull(parent_code,'')=?"
				+ extraWhereSql + " ORDER BY CAST(module_index AS INTEGER)", new String[] { parentCode });
		try {
			while (c.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item.module_index = c.getString(0);
				item.module_icon = c.getString(1);
				item.module_type = c.getString(2);
				item.module_name = c.getString(3);
				item.module_code = c.getString(4);
				item.module_data = c.getString(5);
				item.local_path = c.getString(6);
				item.parent_code = c.getString(7);
				// Rows are appended to out without clearing it, so any earlier contents stay ahead
				// of the results.
				out.add(item);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			c.close();
		}
	}
}
