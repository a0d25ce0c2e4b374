/*
 * Stores, lists, edits and removes conversation segments in the segment table through the shared
 * DBHelper database. The constructor opens the writable database and makes sure the table exists,
 * so an instance can be used straight away. Segments are grouped by client id: insert writes one
 * row, queryByClientId returns a group in ascending id order, the two update methods change one
 * row's text or translated text by id, and deleteByClientId removes a whole group.
 */
package com.draralin.record.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralin.record.model.MessageSegmentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段对话
 */
public class MessageSegmentDao {

    Context context;
    /**
     * Comes from the shared helper and is held for this object's lifetime.
     */
    private SQLiteDatabase db;

    public MessageSegmentDao(Context context) {
        this.context = context;
        db = DBHelper.getInstance(context).getWritableDatabase();
        // Runs on every construction; because the statement uses IF NOT EXISTS, later runs leave
        // the existing table and its rows as they are.
        DBHelper.getInstance(context).createTable(db, DBHelper.TABLE_MESSAGE_SEGMENT);

    }

    /**
     * The returned id is the row id that db.insert returns, which with AUTOINCREMENT is the new
     * row's id, or -1 when the insert fails. The same id is also
     * written back into the passed object.
     */
    public int insert(MessageSegmentVo messageSegmentVo) {


        ContentValues values = new ContentValues();
        values.put(DBHelper.CLUM_SEGMENT_START, messageSegmentVo.getStart());
        values.put(DBHelper.CLUM_SEGMENT_END, messageSegmentVo.getEnd());
        values.put(DBHelper.CLUM_SEGMENT_TEXT, messageSegmentVo.getText());
        values.put(DBHelper.CLUM_SEGMENT_TRANTEXT, messageSegmentVo.getTranText());
        values.put(DBHelper.CLUM_SEGMENT_STOP, messageSegmentVo.getStop());
        values.put(DBHelper.CLUM_SEGMENT_SPEAKER, messageSegmentVo.getSpeaker());
        values.put(DBHelper.CLUM_SEGMENT_INDEX, messageSegmentVo.getIndex());
        values.put(DBHelper.CLUM_SEGMENT_CLIENTID, messageSegmentVo.getClientId());
        int lastMsgId = (int) db.insert(DBHelper.TABLE_MESSAGE_SEGMENT, null, values);
        messageSegmentVo.setId(lastMsgId);
        return lastMsgId;
    }

    @SuppressLint("Range")
    public List<MessageSegmentVo> queryByClientId(String clientId) {
        List<MessageSegmentVo> list = new ArrayList<>();
        // The client id is bound as a parameter, so quotes in it need no escaping; rows arrive
        // newest id first.
        String sql = "select * from " + DBHelper.TABLE_MESSAGE_SEGMENT + " where " + DBHelper.CLUM_SEGMENT_CLIENTID + "=?   order by " +
                DBHelper.CLUM_SEGMENT_ID + " desc ";
        String[] selectionArgs = new String[]{clientId};
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        while (cursor.moveToNext()) {
            MessageSegmentVo segmentVo = new MessageSegmentVo();
            segmentVo.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_ID)));
            // Start and end live in TEXT columns and are parsed to long here.
            segmentVo.setStart(cursor.getLong(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_START)));
            segmentVo.setEnd(cursor.getLong(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_END)));
            segmentVo.setText(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_TEXT)));
            segmentVo.setTranText(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_TRANTEXT)));
            segmentVo.setStop(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_STOP)));
            segmentVo.setSpeaker(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_SPEAKER)));
            segmentVo.setClientId(cursor.getString(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_CLIENTID)));
            segmentVo.setIndex(cursor.getInt(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_INDEX)));

            // Inserting each row at the front reverses the cursor order: ids read as 9, 5, 3 end
            // as [3, 5, 9]. No match gives an empty list, not null.
            list.add(0, segmentVo);
        }
        cursor.close();
        return list;
    }


    @SuppressLint("Range")
    public int queryLastId() {
        // Gives the highest id currently stored in the whole table, across all client ids; limit 1
        // means the loop runs at most once, so an empty table leaves -1.
        String sql = "select " + DBHelper.CLUM_SEGMENT_ID + " from " + DBHelper.TABLE_MESSAGE_SEGMENT + " order by " +
                DBHelper.CLUM_SEGMENT_ID + " desc limit 1";

        String[] selectionArgs = new String[]{};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        int lastId = -1;
        while (cursor.moveToNext()) {
            lastId = cursor.getInt(cursor.getColumnIndex(DBHelper.CLUM_SEGMENT_ID));
        }
        cursor.close();
        return lastId;
    }

    public long updateText(String id, String text){
        ContentValues values = new ContentValues();
        values.put(DBHelper.CLUM_SEGMENT_TEXT, text);
        // Which row to update, based on the ID
        String selection = DBHelper.CLUM_SEGMENT_ID + " =? ";
        // Because the id is the primary key, the returned count is 1 when that row exists and 0
        // when it does not.
        String[] selectionArgs = { "" + id };

        int count = db.update(
                DBHelper.TABLE_MESSAGE_SEGMENT,
                values,
                selection,
                selectionArgs);
        return count;
    }

    public long updateTransText(String id, String tranText){
        ContentValues values = new ContentValues();
        values.put(DBHelper.CLUM_SEGMENT_TRANTEXT, tranText);
        // Which row to update, based on the ID
        String selection = DBHelper.CLUM_SEGMENT_ID + " =? ";
        // Same row matching as updateText, but only the translated text column changes.
        String[] selectionArgs = { "" + id };

        int count = db.update(
                DBHelper.TABLE_MESSAGE_SEGMENT,
                values,
                selection,
                selectionArgs);
        return count;
    }

    public long deleteByClientId(String clientId){

        // Define 'where' part of query.
        String selection = DBHelper.CLUM_SEGMENT_CLIENTID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { "" + clientId };
        // Issue SQL statement.
        int deletedRows = db.delete(
                DBHelper.TABLE_MESSAGE_SEGMENT,
                selection,
                selectionArgs);
        // Returns how many segments of that client id were removed, 0 when it had none.
        return deletedRows;
    }


}
