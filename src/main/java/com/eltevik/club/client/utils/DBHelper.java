/*
 * Opens the app's single SQLite file, creating the hotwords and record tables on first use, and
 * hands out the one writable connection with reference counting.
 */
package com.eltevik.club.client.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：热词表 tb_hotwords、消息记录表 tb_qrecord
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "club.db";
    private static final int DB_VERSION = 1;
    private static DBHelper helper;
    private final Context appCtx;

    private DBHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        appCtx = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_hotwords(_id integer primary key autoincrement, kwd text)");
        db.execSQL("create table if not exists tb_qrecord(_id integer primary key autoincrement, qid text, cate text, src text, read text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 打开数据库，用完后交给 closeDB；连接共用，closeDB 只释放本次的引用
     */
    public static synchronized SQLiteDatabase getDB(Context ctx) {
        Context app = ctx.getApplicationContext();
        // The helper is rebuilt only when none exists or the application context differs, so
        // repeated calls share one helper and one connection.
        if (helper == null || helper.appCtx != app) {
            helper = new DBHelper(app);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each getDB adds one reference, so the matching db.close() in closeDB drops that
        // reference instead of shutting the connection that others still hold.
        db.acquireReference();
        return db;
    }

    public static void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * 执行 insert/update/delete
     */
    public static void execSql(Context ctx, String sql, Object[] bindArgs) {
        SQLiteDatabase db = getDB(ctx);
        try {
            db.execSQL(sql, bindArgs);
        } finally {
            // The finally block gives the reference back even when execSQL throws.
            closeDB(db);
        }
    }
}
