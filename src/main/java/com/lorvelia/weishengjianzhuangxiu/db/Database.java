/*
 * Wraps one SQLiteDatabase, opened through DatabaseOpenHelper at version 2, behind methods that
 * all synchronize on the Database instance, so calls from several threads run one at a time. Call
 * open() before any other method, because every method uses mSQLiteDatabase, which stays null
 * until then. insert, update, delete and query catch exceptions and return -1 or null instead.
 * clearAll and select do not catch, so their exceptions reach the caller.
 */
package com.lorvelia.weishengjianzhuangxiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    // 数据库版本号
    private	static final int DB_VERSION = 2;
    
    /** 上下文环境 **/
    private Context context = null;
    /** SQLite数据库操作对象 **/
    private SQLiteDatabase mSQLiteDatabase = null;
    /** 数据库操作辅助类对象 **/
    private DatabaseOpenHelper dh = null;

    public Database(Context context) {
        this.context = context;
    }

    /**
     * 打开数据库
     */
    public synchronized void open() {
        // A new helper is built on each open, and getWritableDatabase creates or upgrades the file
        // here, so onCreate or onUpgrade run inside this call.
        dh = new DatabaseOpenHelper(context, null, DB_VERSION);
        mSQLiteDatabase  = dh.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public synchronized void  close() {
        // The isOpen check lets close run twice safely, but close before open throws a
        // NullPointerException because the field is still null.
        if (mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase.close();
            dh.close();
        }
    }

    /**
     * 新增
     * 
     * @param tableName
     * @param values
     * @return long
     */
    public synchronized long insert(String tableName, ContentValues values) {
        long result;
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on a failed insert such as a
            // UNIQUE conflict; the catch also maps any other exception to -1, so -1 is the only
            // failure signal.
            result = mSQLiteDatabase.insert(tableName, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 修改
     * 
     * @param tableName
     * @param sql
     * @param values
     * @return long
     */
    public synchronized long update(String tableName, ContentValues values, String sql) {
        long result;
        try {
            // sql is a bare WHERE clause with no bound arguments, and a null value updates every
            // row; the result is the number of rows changed.
            result = mSQLiteDatabase.update(tableName, values, sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }
    public synchronized  long delete(String table,String whereClause,String[] whereArgs){
    	 long result;
         try {
             // Returns the number of rows deleted, or -1 when an exception was caught.
             result = mSQLiteDatabase.delete(table, whereClause, whereArgs);
         } catch (Exception ex) {
             ex.printStackTrace();
             result = -1;
         }
         return result;
    }
    public synchronized long update(String tableName, ContentValues values, String sql,
            String[] selectionArgs) {
        long result;
        try {
            result = mSQLiteDatabase.update(tableName, values, sql, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }

    public synchronized Cursor query(String tableName, String[] tableColums,
            String whereSql, String[] whereArgs, String orderBy) {
        Cursor returnCursor = null;
        try {
            // No GROUP BY or HAVING is used; a null result means the query threw, so callers must
            // check for null before reading the cursor.
            returnCursor = mSQLiteDatabase.query(tableName, tableColums,
                    whereSql, whereArgs, null, null, orderBy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnCursor;
    }
    public synchronized int clearAll(String tableName) {
        // A null where clause deletes every row and returns how many were removed.
        return mSQLiteDatabase.delete(tableName, null, null);
    }
    
    public synchronized  Cursor select(String table,String[] columns,String selection,String[] selectionArgs){
    	
    	// Same as query but unordered, and exceptions propagate instead of producing null.
    	return mSQLiteDatabase.query(table, columns, selection, selectionArgs,
                null, null,  null);
    }
}
