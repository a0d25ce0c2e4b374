/*
 * Saves and pages through translation records in the translation table. Each record is tagged with
 * the fixed user id from getDefaultLoginModel, so queryByFromUser has to be given that id to find
 * them. Reads come back in pages of at most 15 rows: the newest rows are chosen first, but each
 * page is returned oldest-first. queryLastId gives the highest id stored.
 */
package com.draralin.record.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralin.record.model.LoginModel;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.utils.LogUtils;

import java.util.ArrayList;

public class TransDao {
    Context context;
    private SQLiteDatabase db;


    public TransDao(Context context) {
        this.context = context;
        // No createTable call is needed here, since DBHelper.onCreate builds this table when the
        // database is first made.
        db = DBHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
    }



    /**
     * A new model is built on each call, always with uid 1.
     */
    public static LoginModel getDefaultLoginModel() {
        LoginModel loginModel = new LoginModel();
        loginModel.setUid(1);
        return loginModel;

    }

    /**
     * The returned id is the new row's id from db.insert, or -1 when the insert fails, also stored
     * into the model with setTransId.
     */
    public int insert(TransLateModel photoMessage) {

        ContentValues values = new ContentValues();
        // The uid 1 goes into a TEXT column, so SQLite stores it as "1", and queries must pass "1"
        // as fromUser.
        values.put(DBHelper.CLUM_TRANS_FROM_USER, getDefaultLoginModel().getUid());
        values.put(DBHelper.CLUM_TRANS_CONTENT, photoMessage.getContent());
        values.put(DBHelper.CLUM_TRANS_CONTENT_TRAN, photoMessage.getTransContent());
        // Booleans are written into INTEGER columns; the read side turns any nonzero value back
        // into true.
        values.put(DBHelper.CLUM_TRANS_ISLEFT, photoMessage.isLeft());
        values.put(DBHelper.CLUM_TRANS_ISKEDA, photoMessage.isKeda());
        values.put(DBHelper.CLUM_TRANS_ISLINGYUN, photoMessage.isLingYun());
        values.put(DBHelper.CLUM_TRANS_LANGUAGE, photoMessage.getLanguage());
        values.put(DBHelper.CLUM_TRANS_KEDA_PALYNAME, photoMessage.getKeda_PalyName());
        values.put(DBHelper.CLUM_TRANS_TTS_MAN_CAPKEY, photoMessage.getTts_man_capkey());
        values.put(DBHelper.CLUM_TRANS_TTS_FEMALE_CAPKEY, photoMessage.getTts_female_capkey());
        int lastMsgId = (int) db.insert(DBHelper.TABLE_TRANS, null, values);
        photoMessage.setTransId(lastMsgId);
        LogUtils.log("TranDao","msgid:"+lastMsgId);
        return lastMsgId;

    }

    @SuppressLint("Range")
    public ArrayList<TransLateModel> queryByFromUser(String fromUser, int pageIndex) {
        ArrayList<TransLateModel> list = new ArrayList<>();

        String sql = "select * from " + DBHelper.TABLE_TRANS + " where " + DBHelper.CLUM_TRANS_FROM_USER + "=?  order by " +
                DBHelper.CLUM_TRANS_ID + " desc limit ?,?";
        // pageIndex is bound directly as the row offset, not multiplied by 15: 0 gives the 15
        // newest rows and 15 gives the next 15.
        String[] params = new String[]{fromUser, String.valueOf(pageIndex), String.valueOf(15)};
        Cursor cursor = db.rawQuery(sql, params);

        while (cursor.moveToNext()) {
            TransLateModel model = new TransLateModel();

            model.setTransId(cursor.getInt(cursor.getColumnIndex(DBHelper.CLUM_TRANS_ID)));
            model.setFromUser(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_FROM_USER)));
            model.setContent(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_CONTENT)));
            model.setTransContent(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_CONTENT_TRAN)));
            // Any nonzero stored value becomes true.
            model.setLeft( cursor.getInt( cursor.getColumnIndex(DBHelper.CLUM_TRANS_ISLEFT)) != 0);
            model.setKeda(cursor.getInt( cursor.getColumnIndex(DBHelper.CLUM_TRANS_ISKEDA)) != 0);
            model.setLingYun(cursor.getInt( cursor.getColumnIndex(DBHelper.CLUM_TRANS_ISLINGYUN)) != 0);
            model.setLanguage(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_LANGUAGE)));
            model.setKeda_PalyName(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_KEDA_PALYNAME)));
            model.setTts_man_capkey(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_TTS_MAN_CAPKEY)));
            model.setTts_female_capkey(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_TRANS_TTS_FEMALE_CAPKEY)));
            // Each page is reversed into ascending id order, for example ids 40, 39, 38 become
            // [38, 39, 40]; no rows gives an empty list.
            list.add(0, model);
        }

        cursor.close();
        return list;
    }


    @SuppressLint("Range")
    public int queryLastId() {
        // Highest id in the table, or -1 when it is empty; limit 1 means at most one loop pass.
        String sql = "select " + DBHelper.CLUM_TRANS_ID + " from " + DBHelper.TABLE_TRANS + " order by " +
                DBHelper.CLUM_TRANS_ID + " desc limit 1";
        String[] selectionArgs = new String[]{};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        int lastId = -1;
        while (cursor.moveToNext()) {
            lastId = cursor.getInt(cursor.getColumnIndex(DBHelper.CLUM_TRANS_ID));
        }
        cursor.close();
        return lastId;
    }

}
