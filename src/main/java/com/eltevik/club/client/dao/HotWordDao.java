/*
 * Stores search hot words in tb_hotwords through DBHelper. Inserts and the full delete go through
 * DBHelper.execSql, and queryWords lists the words with the highest _id first. The presence check
 * goes through exist, which opens the database, reads one COUNT row and closes the database in a
 * finally block.
 */
package com.eltevik.club.client.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltevik.club.client.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词操作类
 */
public class HotWordDao{

    /**
     * 添加一个热词
     */
    public static void addHotWord(Context ctx , String word){
        // Inserts without consulting existHotWord, so a repeated word is kept out only if the
        // table itself forbids duplicates.
        String sql = "insert into tb_hotwords(kwd) values (?)";
        Object[] bindArgs = new Object[]{word};
        DBHelper.execSql(ctx , sql , bindArgs);
    }

    /**
     * 判断一个热词是否存在
     */
    public static boolean existHotWord(Context ctx , String word){
        String sql = "Select count(1) from tb_hotwords where kwd = ?";
        String[] bindArgs = {word};
        return exist(ctx , sql , bindArgs);
    }

    /**
     * 删除所有保存的热词
     */
    public static void delHotWord(Context ctx){
        String sql = "delete from tb_hotwords";
        Object[] bindArgs = new Object[]{};
        DBHelper.execSql(ctx , sql , bindArgs);
    }

    /**
     * 获取所有热词，使用id大的在前的排序方式
     * @return 词语数组
     */
    public static List<String> queryWords(Context ctx){
        List<String> wordList = new ArrayList<>();
        String sql = "select * from tb_hotwords order by _id desc";

        SQLiteDatabase db = DBHelper.getDB(ctx);
        try {
            Cursor cursor = db.rawQuery(sql , null);
            // On an empty table moveToFirst leaves the cursor past the last row, so the loop is
            // skipped and an empty list is returned. Rows whose kwd is null are left out of the
            // list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String temp = cursor.getString(cursor.getColumnIndex("kwd"));
                if(temp != null){
                    wordList.add(temp);
                }
                cursor.moveToNext();
            }
        } finally {
            DBHelper.closeDB(db);
        }

        return wordList;
    }

    public static boolean exist(Context ctx , String sql , String[] bindArgs) {
        boolean result = false;
        SQLiteDatabase db = null ;
        try{
            db = DBHelper.getDB(ctx);
            Cursor curosr = db.rawQuery(sql, bindArgs);
            // A COUNT query always yields one row, so the result is true only when that count is
            // above zero. An SQLException is logged and reported as false.
            if(curosr.moveToNext() && curosr.getInt(0) > 0){
                result = true;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            DBHelper.closeDB(db);
        }
        return result;
    }
}
