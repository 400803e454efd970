/*
 * Keeps a lazily opened SQLite database at DB_PATH that caches JSON bodies keyed by request URL.
 * With the usual /data data directory, DB_PATH is /data/data/<package>/campusclient. Instance
 * creates the singleton and opens the database, creating the capusdb table if it is missing.
 * insertjson replaces any row for a URL and stores the body through Utils.encryptBASE64, and
 * getJsonString reads it back through Utils.decryptBASE64. The query and update methods catch
 * their own exceptions and report failure through their return value.
 */
package com.campus.conmon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

/***********************
 * 类名：DBinfo
 *
 ***********************/
public class DBinfo {
    // 包名
    public static final String PACKAGE_NAME = "com.mx.torvazo.ngt";
    // 数据库名字
    public static final String DB_NAME = "campusclient";
    // 数据路径
    public static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME
            + "/" + DB_NAME;
    private static DBinfo instance;
    public static String mPassWordString;
    public static String mUserNameString;
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Not synchronized. The first call creates the instance and opens the database, and later
     * calls return that instance even if opening failed.
     */
    public static DBinfo Instance() {

        if (null == instance) {
            instance = new DBinfo();
            instance.OpenDatabase();
        }
        return instance;
    }


    /**
     * 判断表是否存在
     */
    public boolean tabbleIsExist(String tableName) {

        // Counts sqlite_master rows of type table with the trimmed name. A null name, a zero count
        // or a query error all give false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }

        try {

            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            cursor.close();

        } catch (Exception e) {

        }
        return result;
    }


    // 打开数据库
    public boolean OpenDatabase() {
        boolean status = false;
        try {
            // An already open handle is reused. CREATE_IF_NECESSARY creates the database file on
            // first run.
            if (null == mSQLiteDatabase) {
                mSQLiteDatabase = SQLiteDatabase.openDatabase(DBinfo.DB_PATH, null,
                        SQLiteDatabase.CREATE_IF_NECESSARY);
            }


            // The cache table has a text ID primary key plus JURL and JSON columns. It is created
            // only when tabbleIsExist reports it missing.
            if (!tabbleIsExist("capusdb")) {
                // 创建JSON缓存表
                String CREATE_TABLE = "create table capusdb" +
                        "(ID VARCHAR(20) primary key," +
                        "JURL VARCHAR(126)," +
                        "JSON VARCHAR(4096))";

                mSQLiteDatabase.execSQL(CREATE_TABLE);

            }

            status = true;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    public String getJsonString(String jUrl) {
        String strData = null;
        try {
            // Returns null when the database never opened, an empty string when no row matches or
            // the query fails, and otherwise the decoded JSON of the first matching row.
            if (null == mSQLiteDatabase) {
                return strData;
            }

            String strSql = "select *from capusdb where JURL=?";
            Cursor mCursor = mSQLiteDatabase.rawQuery(strSql, new String[]{String.valueOf(jUrl)});
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                String strDataString = mCursor
                        .getString(mCursor.getColumnIndex("JSON"));
                strData = Utils.decryptBASE64(strDataString);
            } else {
                strData = "";
            }
            mCursor.close();

        } catch (Exception e) {
            strData = "";
        }
        return strData;
    }

    public int getJsonCount(String jUrl) {
        int nCount = 0;
        try {
            if (null == mSQLiteDatabase) {
                return nCount;
            }

            // Only the number of matching rows is returned, so the ordering does not affect the
            // result.
            String strSql = "select *from capusdb where JURL=?  order by ID desc";
            Cursor mCursor = mSQLiteDatabase.rawQuery(strSql, new String[]{String.valueOf(jUrl)});
            nCount = mCursor.getCount();
            mCursor.close();

        } catch (Exception e) {
            nCount = 0;
        }
        return nCount;
    }

    public boolean insertjson(String jUrl, String jData) {
        boolean ret = false;
        try {
            if (null == mSQLiteDatabase) {
                return ret;
            }
            // Deleting first keeps at most one row per URL written through this method. The ID
            // column is left out of the insert.
            deleteJson(jUrl);
            // 存储到数据库
            String strCmd;
            strCmd = "insert into capusdb (JURL,JSON)"
                    + "VALUES (?,?)";
            // String.valueOf turns a null URL or a null encoded body into the text "null" before
            // it is stored.
            mSQLiteDatabase.execSQL(strCmd, new Object[]{String.valueOf(jUrl),
                    String.valueOf(Utils.encryptBASE64(jData))});
            ret = true;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public boolean deleteJson(String jUrl) {
        boolean bRet = false;
        try {
            if (null == mSQLiteDatabase) {
                return bRet;
            }
            String strSql = "delete from capusdb  where JURL=?";
            mSQLiteDatabase.execSQL(strSql, new Object[]{String.valueOf(jUrl)});
            bRet = true;
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Closes the handle shared by every user of the singleton. Call it only after a successful
     * open.
     */
    public void closeDatabase() {
        mSQLiteDatabase.close();
    }
}
