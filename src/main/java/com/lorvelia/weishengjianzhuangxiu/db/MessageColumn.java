/*
 * Collects the database file name, table names, CREATE TABLE statements and column-name strings
 * used by DatabaseOpenHelper and by code that passes table and column names to Database. Each
 * statement is built by concatenating these constants. For example, CREATE_TABLE_SQL_DOWNLOADCOUNT
 * becomes "CREATE TABLE downloadcount(_id INTEGER PRIMARY KEY AUTOINCREMENT,title STRING
 * UNIQUE,SingleString varchar)". Renaming a column constant changes the schema text. An existing
 * database file only picks that change up if a dropped-and-recreated table uses it.
 */
package com.lorvelia.weishengjianzhuangxiu.db;

import android.provider.BaseColumns;

/**
 * BaseColumns contributes the _ID and _COUNT constants, and _ID matches the "_id" primary key
 * written into the statements below. The statements can name column constants declared further
 * down because those are compile-time String constants, whose values are inlined regardless of
 * declaration order. In SQLite a column declared STRING gets numeric affinity, so text that looks
 * like a number is stored as a number. A UNIQUE column rejects a duplicate insert, which
 * Database.insert reports as -1.
 */
public class MessageColumn implements BaseColumns {
    /** 数据库名称 */
    public static final String DB_NAME = "com.lorvelia.wsjzx";

    /** 数据表名称 */
    /**
     * 效果图结案表
     */
    public static final String TABLE_NAME_HUXINF = "table_anliecases";
    /**
     * 材料朵结案表
     */
    public static final String TABLE_NAME_JIANCAI = "jiancai";
    /**
     * 设计公司结案表
     */
    public static final String TABLE_NAME_SC_COMPANY = "sc_company";
    /**
     * 预约公司结案表
     */
    public static final String TABLE_NAME_YUYUE_COMPANY = "yuyue_company";
    /**
     * 页面缓存表字段
     */
    public static final String TABLE_NAME_DOWNLOADCENTER = "downloadcenter";
    /**
     * 左边栏数据缓存表
     */
    public static final String TABLE_NAME_DOWNLOADCOUNT = "downloadcount";

    /**
     * 创建表的SQL语句
     */
    /** 户型效果图创建表的SQL语句 */
    public static final String CREATE_TABLE_SQL_HUXING = "CREATE TABLE "
            + TABLE_NAME_HUXINF
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,hid STRING UNIQUE,"
            + MessageColumn.uid + " varchar," + MessageColumn.xqname + " varchar," + MessageColumn.logo + " varchar,"
            + MessageColumn.roomname + " varchar," + MessageColumn.style_name + " varchar," + MessageColumn.subcases
            + " varchar," + MessageColumn.zonenum + " varchar" + ")";

    /** 材料朵创建表的SQL语句 */
    public static final String CREATE_TABLE_SQL_JIANCAI = "CREATE TABLE "
            + TABLE_NAME_JIANCAI
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,jc_id STRING UNIQUE,"
            + MessageColumn.jc_cname + " varchar," + MessageColumn.jc_adds + " varchar," + MessageColumn.jc_koubei
            + " varchar," + MessageColumn.jc_vrcasenum + " varchar," + MessageColumn.jc_cphoto + " varchar"
            + ")";

    /** 设计公司创建表的SQL语句 */
    public static final String CREATE_TABLE_SQL_SC_COMPANY = "CREATE TABLE "
            + TABLE_NAME_SC_COMPANY
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,cp_id STRING UNIQUE,"
            + MessageColumn.cp_cname + " varchar," + MessageColumn.cp_adds + " varchar," + MessageColumn.cp_koubei
            + " varchar," + MessageColumn.cp_vrcasenum + " varchar," + MessageColumn.cp_identified
            + " varchar," + MessageColumn.cp_cphoto + " varchar" + ")";

    /** 预约公司创建表的SQL语句 */
    public static final String CREATE_TABLE_SQL_YUYUE_COMPANY = "CREATE TABLE "
            + TABLE_NAME_YUYUE_COMPANY
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,cp_id STRING UNIQUE,"
            + MessageColumn.cp_cname + " varchar," + MessageColumn.cp_adds + " varchar," + MessageColumn.cp_koubei
            + " varchar," + MessageColumn.cp_vrcasenum + " varchar," + MessageColumn.cp_identified
            + " varchar," + MessageColumn.cp_cphoto + " varchar" + ")";

    /**
     * 页面缓存表SQL语句
     */
    public static final String CREATE_TABLE_SQL_DOWNLOADCENTER = "CREATE TABLE "
            + TABLE_NAME_DOWNLOADCENTER + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MessageColumn.SingleString + " STRING UNIQUE," 
            + MessageColumn.title + " varchar,"
            + MessageColumn.fengge + " varchar," 
            + MessageColumn.number + " varchar,"
            + MessageColumn.type + " varchar," 
            + MessageColumn.isDown + " varchar,"
            + MessageColumn.kid + " varchar," 
            + MessageColumn.subcases + " varchar," 
            + MessageColumn.Max + " INTEGER,"
            + MessageColumn.Progress + " INTEGER," 
            + MessageColumn.headurl + " varchar," 
            + MessageColumn.isnew
            + " varchar" + ")";

    /**
     * 左边栏数据缓存表
     */
    public static final String CREATE_TABLE_SQL_DOWNLOADCOUNT = "CREATE TABLE "
            + TABLE_NAME_DOWNLOADCOUNT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MessageColumn.title + " STRING UNIQUE," 
            + MessageColumn.SingleString + " varchar" + ")";

    /**
     * DIY缓存表
     */
    public static String TABLE_NAME_HOMEDIY = "homediy";
    /**
     * TABLE_NAME_HOMEDIY and this field are not final, so this string is built once at class
     * initialization from the table name's value at that time. Reassigning the table name later
     * does not change it. vid is the primary key, so a second row with the same vid is rejected.
     */
    public static String CREATETABLE_HOMEDIY = "create table if not exists " + MessageColumn.TABLE_NAME_HOMEDIY + "(vid varchar primary key,casejson varchar)";
    /** 字段名称 */
    /** 户型效果图字段 */

    public static final String hid = "hid";
    /**
     * Column constants such as this one are joined into CREATE_TABLE_SQL_HUXING in the order shown
     * there, each declared varchar.
     */
    public static final String uid = "uid";
    public static final String xqname = "xqname";
    public static final String logo = "logo";
    public static final String roomname = "roomname";
    public static final String style_name = "style_name";
    /**
     * Used as a column in both the table_anliecases and downloadcenter tables.
     */
    public static final String subcases = "subcases";
    public static final String zonenum = "zonenum";
    /**
     * Used only in the downloadcenter statement, not in the case table.
     */
    public static final String headurl = "headurl";

    /** 材料朵字段 */

    public static final String jc_id = "jc_id";
    /**
     * Joined into CREATE_TABLE_SQL_JIANCAI after the unique jc_id column.
     */
    public static final String jc_cname = "jc_cname";
    public static final String jc_adds = "jc_adds";
    public static final String jc_koubei = "jc_koubei";
    public static final String jc_vrcasenum = "jc_vrcasenum";
    public static final String jc_cphoto = "jc_cphoto";

    /** 设计公司字段 */

    public static final String cp_id = "cp_id";
    /**
     * Shared by the sc_company and yuyue_company statements, which therefore have identical
     * columns.
     */
    public static final String cp_cname = "cp_cname";
    public static final String cp_adds = "cp_adds";
    public static final String cp_koubei = "cp_koubei";
    public static final String cp_vrcasenum = "cp_vrcasenum";
    public static final String cp_identified = "cp_identified";
    public static final String cp_cphoto = "cp_cphoto";

    /** 页面缓存字段 */

    /** SingleString 作为ID */
    public static final String SingleString = "SingleString";
    /**
     * UNIQUE in downloadcount, where it is the lookup key, but a plain varchar in downloadcenter.
     */
    public static final String title = "title";
    public static final String fengge = "fengge";
    public static final String number = "number";
    public static final String type = "type";
    public static final String isDown = "isDown";
    public static final String kid = "kid";
    /**
     * Declared INTEGER in downloadcenter, together with Progress, unlike the varchar columns
     * around them; the names match the int fields of Bar.
     */
    public static final String Max = "Max";
    public static final String Progress = "Progress";
    public static final String isnew = "isnew";

}
