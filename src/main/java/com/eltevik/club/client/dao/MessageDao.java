/*
 * Keeps per-message read state in tb_qrecord through DBHelper, matching rows by qid and cate with
 * src and read as further columns. Writes go through DBHelper.execSql. Every existence test builds
 * a COUNT query and hands it to exist, which returns true when the count is above zero and false
 * when an SQLException occurs.
 */
package com.eltevik.club.client.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltevik.club.client.entity.QRecord;
import com.eltevik.club.client.utils.DBHelper;

/**
 * 消息操作类
 */
public class MessageDao {

    public static void addQRecord(Context ctx , QRecord entity){
        String sql = "insert into tb_qrecord(qid,cate,src,read) values (?, ?, ?, ?)";
        Object[] bindArgs = new Object[]{entity.getQid(), entity.getCate(), entity.getSrc(), entity.getRead()};
        DBHelper.execSql(ctx , sql , bindArgs);
    }

    public static boolean existQRecord(Context ctx , String qid , String cate) {
        String sql = "Select count(1) from tb_qrecord where qid = ? and cate = ?";
        String[] bindArgs = {qid, cate};
        return exist(ctx, sql, bindArgs);
    }

    /**
     * Works like the two-argument form but also requires the given read value, so it tells whether
     * that record is in one particular read state.
     */
    public static boolean existQRecord(Context ctx , String qid , String cate , String read) {
        String sql = "select count(1) from tb_qrecord where qid = ? and cate = ? and read = ?";
        String[] bindArgs = {qid, cate, read};
        return exist(ctx, sql, bindArgs);
    }

    public static void modQRecord(Context ctx , String qid , String cate , String read){
        // The bind order is read, qid, cate, matching the SET placeholder first and then the WHERE
        // placeholders. Every row with that qid and cate pair is updated.
        String sql = "update tb_qrecord set read = ? where qid = ? and cate = ?";
        Object[] bindArgs = new Object[]{read , qid, cate};
        DBHelper.execSql(ctx , sql , bindArgs);
    }

    public static void resetQRecord(Context ctx){
        // Marks every record in the table with read 1, whatever its qid or cate.
        String sql = "update tb_qrecord set read = 1";
        Object[] bindArgs = new Object[]{};
        DBHelper.execSql(ctx , sql , bindArgs);
    }

    public static boolean existUnReadQRecord(Context ctx , String cate , String read) {
        String sql = "select count(1) from tb_qrecord where cate = ? and read = ?";
        String[] bindArgs = {cate, read};
        return exist(ctx, sql, bindArgs);
    }

    public static boolean existDoctorUnRead(Context ctx , String read) {
        // cate and src are fixed to "answer" and "doctor", and only read comes from the caller.
        // existCluberUnRead does the same with "cluber".
        String sql = "select count(1) from tb_qrecord where cate = ? and src = ? and read = ?";
        String[] bindArgs = {"answer" , "doctor" , read};
        return exist(ctx, sql, bindArgs);
    }

    public static boolean existCluberUnRead(Context ctx , String read) {
        String sql = "select count(1) from tb_qrecord where cate = ? and src = ? and read = ?";
        String[] bindArgs = {"answer" , "cluber" , read};
        return exist(ctx, sql, bindArgs);
    }

    public static boolean exist(Context ctx , String sql , String[] bindArgs) {
        boolean result = false;
        SQLiteDatabase db = null ;
        try{
            db = DBHelper.getDB(ctx);
            Cursor curosr = db.rawQuery(sql, bindArgs);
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
