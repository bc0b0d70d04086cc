/*
 * Builds and migrates the SQLite schema in the file named by MessageColumn.DB_NAME. onCreate runs
 * two inline CREATE statements and four from MessageColumn. onUpgrade drops three cache tables,
 * reruns onCreate, and when coming from version 1 adds two columns to to8to_tuku.
 */
package com.lorvelia.weishengjianzhuangxiu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /** 低版本效果图表结果 */
    String tuku_v2 = "CREATE TABLE IF NOT EXISTS to8to_tuku "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "width varchar,"
            + "height varchar,"
            + "filename varchar," + "filenames varchar,"
            + "oid varchar," + "commentcount varchar" + ")";

    /** 访问记录表 */
    String viewrecode = "CREATE TABLE IF NOT EXISTS to8to_viewrecode "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "mname varchar,"
            + "keycode varchar,"
            + "mcount int,"
            + "mtype varchar)";

    public DatabaseOpenHelper(Context context, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, MessageColumn.DB_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both inline statements use IF NOT EXISTS, so when onUpgrade reruns onCreate the existing
        // to8to_tuku and to8to_viewrecode rows are kept.
        db.execSQL(tuku_v2);
        db.execSQL(viewrecode);
        createTable(MessageColumn.TABLE_NAME_HUXINF,
                MessageColumn.CREATE_TABLE_SQL_HUXING, db);
        createTable(MessageColumn.TABLE_NAME_DOWNLOADCENTER,
                MessageColumn.CREATE_TABLE_SQL_DOWNLOADCENTER, db);
        createTable(MessageColumn.TABLE_NAME_DOWNLOADCOUNT,
                MessageColumn.CREATE_TABLE_SQL_DOWNLOADCOUNT, db);
        createTable(MessageColumn.TABLE_NAME_HOMEDIY, MessageColumn.CREATETABLE_HOMEDIY, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These three tables are dropped with all their rows and recreated empty by the onCreate
        // call below, so their contents do not survive an upgrade.
        dropTable(MessageColumn.TABLE_NAME_HUXINF, db);
        dropTable(MessageColumn.TABLE_NAME_DOWNLOADCENTER, db);
        dropTable(MessageColumn.TABLE_NAME_DOWNLOADCOUNT, db);
        onCreate(db);
        // This runs after onCreate, which left an existing to8to_tuku untouched. A version 1 table
        // therefore gets its missing columns here; for example, old 1 and new 2 add oid and
        // commentcount.
        if (oldVersion == 1 && newVersion > 1) {
            db.execSQL("ALTER TABLE to8to_tuku ADD oid VARCHAR  NULL");
            db.execSQL("ALTER TABLE to8to_tuku ADD commentcount VARCHAR  NULL");
        }
        // The HOMEDIY statement uses IF NOT EXISTS, so this second call does nothing once onCreate
        // has made the table.
        createTable(MessageColumn.TABLE_NAME_HOMEDIY, MessageColumn.CREATETABLE_HOMEDIY, db);
    }

    /** 创建表 **/
    private void createTable(String tableName, String sql, SQLiteDatabase db) {
        db.execSQL(sql);
    }
    /** 删除表 **/
    public void dropTable(String tableName, SQLiteDatabase db) {
        // Removes the table and every row in it.
        db.execSQL("DROP TABLE " + tableName);
    }
}
