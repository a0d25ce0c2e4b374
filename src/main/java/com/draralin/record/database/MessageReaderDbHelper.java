/*
 * Stores recorded messages in one SQLite table named message and offers insert, update, lookup,
 * count and delete calls over it. Constructing the helper opens a writable database at once. That
 * runs onCreate for a new file, or the drop-and-recreate path when the stored version differs from
 * DATABASE_VERSION, and then adds any of three later columns still missing. Single-row updates key
 * either on the text clientId or on the integer _id, and each returns the number of rows it
 * changed. The three list queries map every column of a row into a RecordMessage in the same way,
 * sorted by clientId descending.
 */
package com.draralin.record.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Every public call fetches the database through getWritableDatabase. So after insertMessage
 * closes it, the next call from any method reopens it.
 */
public class MessageReaderDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "MessageReader.db";

    /**
     * Opens the database and brings an older message table up to the columns isCloud, fileId and
     * opusPath before any other method runs.
     */
    public MessageReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here forces onCreate or onUpgrade to run first, so the message table already
        // exists when the column checks read sqlite_master.
        SQLiteDatabase db = getWritableDatabase();
        // The onCreate schema already has all three columns, so on a freshly created file every
        // check passes and nothing is altered. Each ALTER runs in its own transaction, and a
        // failure is logged rather than thrown.
        if (!checkColumnExists(db, "message", "isCloud")) {
            String upgradeSql = "alter table  message  add column  isCloud  INTEGER;";
            executeInTransaction(db, upgradeSql);
        }
        if (!checkColumnExists(db, "message", "fileId")) {
            String upgradeSql1 = "alter table  message  add column  fileId  TEXT;";
            executeInTransaction(db, upgradeSql1);
        }
        if (!checkColumnExists(db, "message", "opusPath")) {
            String upgradeSql2 = "alter table  message  add column  opusPath  TEXT;";
            executeInTransaction(db, upgradeSql2);
        }
    }

    /**
     * Looks up the table's entry in sqlite_master and tests its stored CREATE text against a LIKE
     * pattern such as "%fileId%". The result is true when that text contains the name anywhere.
     * Any exception is logged and reported as false, and the cursor is closed on every path.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select 1 from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils.log(TAG, "checkColumnExists..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Cuts list into consecutive sublists of len items each, with the last one holding the
     * remainder. For size 45 and len 20, count is 2 and the ranges are 0-20, 20-40 and 40-45. For
     * size 40 the final pass takes subList(40, 40), which is empty and dropped, and an empty list
     * yields no chunks. The chunks are views backed by list. len must be non-null and non-zero,
     * because size / len unboxes it and divides by it.
     */
    public static <T> List<List<T>> splitList(List<T> list, Integer len) {
        List<List<T>> result = new ArrayList<>();
        Integer size = list.size();
        Integer count = size / len;
        List<T> subList = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            int fromIndex = i * len;
            int toIndex = fromIndex + len;
            if (i == count) {
                LogUtils.log("subList", "最后一次截取：" + fromIndex + "," + toIndex);
                subList = list.subList(fromIndex, list.size());
            } else {
                subList = list.subList(fromIndex, toIndex);
            }
            if (subList.size() > 0) {
                result.add(subList);
            }
        }
        return result;
    }

    /**
     * Writes the file size and state for every row whose clientId matches the record's, and stamps
     * updateTime. A null clientId becomes the text "null" through the string concatenation. The
     * return value is the number of rows changed, so 0 means no row matched.
     */
    public long updateVoiceSizeAndState(RecordMessage record) {
        ContentValues values = new ContentValues();
        values.put("voiceFileSize", record.getVoiceFileSize());
        values.put("state", record.getState());
        values.put("updateTime", StringUtils.getCurrentTime());
        String where = "clientId =? ";
        String[] whereArgs = {record.getCliendId() + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }


    /**
     * Saves seconds, receiveSize and totalSize for all rows with this clientId and refreshes
     * updateTime. A return of 0 means the clientId is not stored.
     */
    public long updateProgress(String clientId, long seconds, long receiveSize, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("seconds", seconds);
        values.put("receiveSize", receiveSize);
        values.put("totalSize", totalSize);
        values.put("updateTime", StringUtils.getCurrentTime());
        String where = "clientId =? ";
        String[] whereArgs = {clientId};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }

    /**
     * Sets toUserName and opusPath for the given clientId and leaves updateTime unchanged. The
     * local TAG hides the class field but holds the same text.
     */
    public long updateToUserName2(String clientId, String toUserName,String opusPath) {
        String TAG = "ContentValues";
        LogUtils.log(TAG, "updateToUserName()," + "clientId:" + clientId + ",toUserName:" + toUserName+",opusPath:"+opusPath);
        ContentValues values = new ContentValues();
        values.put("toUserName", toUserName);
        values.put("opusPath", opusPath);
        String where = "clientId =? ";
        String[] whereArgs = {clientId + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }

    /**
     * Writes one column chosen by the caller. column is used as the column name and must exist in
     * message, and value is always bound as text.
     */
    public long updateColumnByClientId(String clientId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        String where = "clientId =? ";
        String[] whereArgs = {clientId};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }


    /**
     * Keys on the integer _id rather than clientId, and refreshes updateTime along with the remote
     * voice path.
     */
    public long updateVoicePathRemote(Long id, String voicePathRemote) {
        ContentValues values = new ContentValues();
        values.put("voicePathRemote", voicePathRemote);
        values.put("updateTime", StringUtils.getCurrentTime());
        String where = "_id =? ";
        String[] whereArgs = {id + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);

    }

    /**
     * Returns true when at least one row carries this clientId; only the first result row is
     * stepped to.
     */
    public boolean existsByClientId(String clientId) {
        String sql = "select clientId from message where clientId =? ";
        String[] args = new String[]{clientId};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * Counts rows in state 1, the same state that deleteOfflineMessagesExcept removes. Any
     * exception is swallowed and gives 0, so 0 can also mean the query did not run.
     */
    public int countOfflineNumber() {
        int result = 0;
        String sql = "select count(1) from message where state =  1";
        LogUtils.log("countOfflineNumber:", sql);
        try {
            SQLiteDatabase database = getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Counts rows in state 3 among the given clientIds by binding one ? per id. For example,
     * ["a","b","c"] builds " in (?,?,?)" with the three ids as arguments. Errors are swallowed and
     * return 0.
     */
    public int countStateThreeByClientIds(List<String> clientIds) {
        int result = 0;
        String[] oldWhereArray = new String[clientIds.size()];
        StringBuilder oldWhere = new StringBuilder(" in (");
        for (int i = 0; i < clientIds.size(); i++) {
            oldWhereArray[i] = clientIds.get(i);
            if (i != clientIds.size() - 1) {
                oldWhere.append("?,");
            } else {
                oldWhere.append("?");
            }
        }
        oldWhere.append(")");
        String sql = "select count(1) from message where state =  3 and clientId" + oldWhere.toString();
        LogUtils.log("countOfflineNumber:", sql);
        try {
            SQLiteDatabase database = getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, oldWhereArray);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }


    public void deleteOfflineMessagesExcept(List<String> clientIds) {
        // clientIds must not be null, because splitList reads its size first. Chunks of 20 keep
        // each query to at most 20 bound arguments. An empty clientIds yields no chunks, so the
        // else branch deletes every row with state 1.
        List<List<String>> list = splitList(clientIds, 20);
        SQLiteDatabase database = getWritableDatabase();
        if (list != null && list.size() > 0) {
            // toDelete ends as the intersection of every chunk's result. Each chunk's query
            // returns state-1 rows whose clientId lies outside that chunk, so a row stays only if
            // its clientId is in no chunk. With chunks {a,b} and {c}, a row with clientId c is
            // absent from the second result and is kept. A row with clientId d appears in both
            // results and is deleted.
            Set<Long> toDelete = null;
            for(List<String> clientIdsTemp : list) {
                String[] oldWhereArray = new String[clientIdsTemp.size()];
                StringBuilder oldWhere = new StringBuilder(" not in (");
                for (int i = 0; i < clientIdsTemp.size(); i++) {
                    oldWhereArray[i] = clientIdsTemp.get(i);
                    if (i != clientIdsTemp.size() - 1) {
                        oldWhere.append("?,");
                    } else {
                        oldWhere.append("?");
                    }
                }
                oldWhere.append(")");
                // A row whose clientId is NULL fails every NOT IN test under SQL null rules. Such
                // rows are never selected on this path.
                String sql = "SELECT _id FROM message WHERE state=1 and clientId" + oldWhere.toString();
                if (clientIdsTemp.size() == 0) {
                    sql = "SELECT _id FROM message WHERE state=1";
                }
                Set<Long> ids = new HashSet<>();
                Cursor cursor = database.rawQuery(sql, oldWhereArray);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
                cursor.close();
                // The first chunk seeds the set, and later chunks can only narrow it through
                // retainAll.
                if (toDelete == null) {
                    toDelete = ids;
                } else {
                    toDelete.retainAll(ids);
                }
                LogUtils.log(TAG, "SQL:" + sql);
            }
            // Rows are removed with one statement each and outside any transaction, so an
            // exception midway leaves the earlier deletions in place.
            for (Long id : toDelete) {
                database.delete("message", "_id =? ", new String[]{id + ""});
            }
        } else {
            // With no clientIds to keep, every state-1 row is removed in one statement, including
            // rows whose clientId is NULL.
            database.execSQL("DELETE FROM message WHERE state=1");
            LogUtils.log(TAG, "SQL:" + "DELETE FROM message WHERE state=1");
        }

    }


    /**
     * The id is formatted with %d under Locale.US, so it is written with ASCII digits and no
     * grouping. Because it is a long, only digits and a sign can reach the SQL text.
     */
    public void deleteById(long id) {
        String sql = String.format(Locale.US, "DELETE FROM message WHERE _ID IN (%d)", id);
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sql);
    }

    /**
     * Returns receiveSize from the first row matching clientId, or 0 when no row matches.
     */
    public long getReceiveSize(String clientId) {
        String sql = "select receiveSize from message where clientId =? ";
        String[] args = new String[]{clientId};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        long result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same lookup as getReceiveSize but for the seconds column; returns 0 when the clientId is
     * absent.
     */
    public long getSeconds(String clientId) {
        String sql = "select seconds from message where clientId =? ";
        String[] args = new String[]{clientId};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        long result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts every field of message as a new row and writes the new _id back into the object.
     * SQLiteDatabase.insert returns -1 on failure, and that value then becomes the message's id.
     * createTime and updateTime come from two separate getCurrentTime calls.
     */
    public void insertMessage(RecordMessage message) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("state", message.getState());
        values.put("fromUserName", message.getFromUserName());
        values.put("fromUserAvatar", message.getFromUserAvatar());
        values.put("toUserName", message.getToUserName());
        values.put("toUserAvatar", message.getToUserAvatar());
        values.put("isSend", message.getIsSend());
        values.put("sendSuccess", message.getSendSucces());
        values.put("createTime", StringUtils.getCurrentTime());
        values.put("updateTime", StringUtils.getCurrentTime());
        values.put("seconds", message.getSeconds());
        values.put("voicePath", message.getVoicePath());
        values.put("voicePathRemote", message.getVoiceRemotePath());
        values.put("content", message.getContent());
        values.put("transContent", message.getTransContent());
        values.put("name", message.getName());
        values.put("voiceFileSize", message.getVoiceFileSize());
        values.put("address", message.getAddress());
        values.put("latitude", message.getLatitude());
        values.put("longitude", message.getLongitude());
        values.put("clientId", message.getCliendId());
        values.put("micsoftCode", message.getMicsoftCode());
        values.put("nuanceCode", message.getNuanceCode());
        values.put("microsoftTranslatorCode", message.getMicrosoftTranslatorCode());
        values.put("micsoftCodeTo", message.getMicsoftCodeTo());
        values.put("nuanceCodeTo", message.getNuanceCodeTo());
        values.put("microsoftTranslatorCodeTo", message.getMicrosoftTranslatorCodeTo());
        // The boolean is stored as 1 or 0 in the INTEGER column, which the queries read back with
        // == 1.
        values.put("isCloud", message.isCloud());
        values.put("fileId", message.getFileId());
        values.put("opusPath", message.getOpusPath());
        long newRowId = db.insert("message", null, values);
        // The database is closed right after the insert, and the next getWritableDatabase call
        // reopens it.
        db.close();
        message.setId(newRowId);
        Log.d("MessageReaderDbHelper", "insertValue: " + newRowId);
    }


    /**
     * Log tag for the class. As a static field, it is already set when the constructor's column
     * checks log through it.
     */
    private static final String TAG = "ContentValues";


    @SuppressLint("Range")
    public List<RecordMessage> queryMessagesByUser(String userName, int count) {
        List<RecordMessage> list = new ArrayList<>();

        String sql = "select * from message where fromUserName=?  order by clientId desc";
        String[] args = new String[]{userName};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            RecordMessage message = new RecordMessage();
            // Columns are found by name. Renaming a column in onCreate must therefore be matched
            // here and in the two other query methods.
            message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            message.setType(cursor.getInt(cursor.getColumnIndex("type")));
            message.setState(cursor.getInt(cursor.getColumnIndex("state")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setFromUserName(cursor.getString(cursor.getColumnIndex("fromUserName")));
            message.setSeconds(cursor.getLong(cursor.getColumnIndex("seconds")));
            message.setIsSend(cursor.getInt(cursor.getColumnIndex("isSend")) != 0);
            message.setTransContent(cursor.getString(cursor.getColumnIndex("transContent")));
            message.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
            message.setVoiceRemotePath(cursor.getString(cursor.getColumnIndex("voicePathRemote")));
            message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            message.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
            message.setName(cursor.getString(cursor.getColumnIndex("name")));
            message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            // latitude and longitude are INTEGER columns but are read as doubles. SQLite's INTEGER
            // affinity keeps non-whole numbers as REAL, so fractional coordinates survive the
            // round trip.
            message.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            message.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            message.setVoiceFileSize(cursor.getString(cursor.getColumnIndex("voiceFileSize")));
            message.setCliendId(cursor.getString(cursor.getColumnIndex("clientId")));
            message.setMicsoftCode(cursor.getString(cursor.getColumnIndex("micsoftCode")));
            message.setNuanceCode(cursor.getString(cursor.getColumnIndex("nuanceCode")));
            message.setMicrosoftTranslatorCode(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCode")));
            message.setMicsoftCodeTo(cursor.getString(cursor.getColumnIndex("micsoftCodeTo")));
            message.setNuanceCodeTo(cursor.getString(cursor.getColumnIndex("nuanceCodeTo")));
            message.setMicrosoftTranslatorCodeTo(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCodeTo")));
            // The size pair is read inside a try. If either read throws, receiveSize is reset to
            // 0, and totalSize keeps whatever value RecordMessage starts with.
            try {
                message.setReceiveSize(cursor.getLong(cursor.getColumnIndex("receiveSize")));
                message.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
            } catch (Exception e) {
                message.setReceiveSize(0);
            }
            // Only a stored 1 counts as cloud; 0 or any other value gives false.
            message.setCloud(cursor.getInt(cursor.getColumnIndex("isCloud")) == 1);
            message.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
            message.setToUserName(cursor.getString(cursor.getColumnIndex("toUserName")));
            message.setOpusPath(cursor.getString(cursor.getColumnIndex("opusPath")));
            // These chatgpt_ columns come only from the onCreate schema; the constructor does not
            // add them to tables created without them.
            message.setChatgpt_classnote(cursor.getString(cursor.getColumnIndex("chatgpt_classnote")));
            message.setChatgpt_diary(cursor.getString(cursor.getColumnIndex("chatgpt_diary")));
            message.setChatgpt_interview(cursor.getString(cursor.getColumnIndex("chatgpt_interview")));
            message.setChatgpt_language_learning_assistanc(cursor.getString(cursor.getColumnIndex("chatgpt_language_learning_assistanc")));
            message.setChatgpt_meeting(cursor.getString(cursor.getColumnIndex("chatgpt_meeting")));
            message.setChatgpt_speech_text(cursor.getString(cursor.getColumnIndex("chatgpt_speech_text")));
            message.setChatgpt_mind(cursor.getString(cursor.getColumnIndex("chatgpt_mind")));
            message.setChatgpt_mind_url(cursor.getString(cursor.getColumnIndex("chatgpt_mind_url")));
            message.setChatgpt_summary(cursor.getString(cursor.getColumnIndex("chatgpt_summary")));
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Creates the single message table with _id as INTEGER PRIMARY KEY, so SQLite assigns the key
     * on insert and insertMessage gets it back. clientId has no UNIQUE constraint, so the
     * clientId-keyed updates change every row that shares the id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE message (_id INTEGER PRIMARY KEY,type INTEGER,state INTEGER,fromUserName TEXT,fromUserAvatar TEXT,toUserName TEXT,toUserAvatar TEXT,content TEXT,transContent TEXT,name TEXT,address TEXT,isSend INTEGER,sendSuccess INTEGER,createTime TEXT,updateTime TEXT,clientId TEXT,voiceFileSize TEXT,seconds INTEGER,receiveSize INTEGER,totalSize INTEGER,latitude INTEGER,longitude INTEGER,micsoftCode TEXT,nuanceCode TEXT,microsoftTranslatorCode TEXT,micsoftCodeTo TEXT,nuanceCodeTo TEXT,microsoftTranslatorCodeTo TEXT,voicePathRemote TEXT,isCloud INTEGER,fileId TEXT,opusPath TEXT,chatgpt_meeting TEXT,chatgpt_mind TEXT,chatgpt_mind_url TEXT,chatgpt_summary TEXT,chatgpt_classnote TEXT,chatgpt_speech_text TEXT,chatgpt_language_learning_assistanc TEXT,chatgpt_interview TEXT,chatgpt_diary TEXT,voicePath TEXT )";
        db.execSQL(sql);
    }

    /**
     * Any version change loses all stored messages, and nothing is migrated. Because the rebuilt
     * table already has isCloud, fileId and opusPath, the constructor's ALTER statements are then
     * skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the table and start over
        db.execSQL("DROP TABLE IF EXISTS message");
        onCreate(db);
    }

    /**
     * Lowering DATABASE_VERSION takes the same drop-and-recreate path. SQLiteOpenHelper's default
     * onDowngrade throws instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Uses the same row mapping as queryMessagesByUser, limited to rows whose name contains the
     * given name as a substring. For example, name "meet" binds "%meet%". A % or _ inside name
     * acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters by default, so
     * "Meet" matches as well.
     */
    @SuppressLint("Range")
    public List<RecordMessage> searchMessagesByName(String name, String userName, int count) {
        List<RecordMessage> list = new ArrayList<>();
        String sql = "select * from message where fromUserName=?   and name like ?  order by clientId desc";
        String[] args = new String[]{userName, "%" + name + "%"};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            RecordMessage message = new RecordMessage();
            message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            message.setType(cursor.getInt(cursor.getColumnIndex("type")));
            message.setState(cursor.getInt(cursor.getColumnIndex("state")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setFromUserName(cursor.getString(cursor.getColumnIndex("fromUserName")));
            message.setSeconds(cursor.getLong(cursor.getColumnIndex("seconds")));
            message.setIsSend(cursor.getInt(cursor.getColumnIndex("isSend")) != 0);
            message.setTransContent(cursor.getString(cursor.getColumnIndex("transContent")));
            message.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
            message.setVoiceRemotePath(cursor.getString(cursor.getColumnIndex("voicePathRemote")));
            message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            message.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
            message.setName(cursor.getString(cursor.getColumnIndex("name")));
            message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            message.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            message.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            message.setVoiceFileSize(cursor.getString(cursor.getColumnIndex("voiceFileSize")));
            message.setCliendId(cursor.getString(cursor.getColumnIndex("clientId")));
            message.setMicsoftCode(cursor.getString(cursor.getColumnIndex("micsoftCode")));
            message.setNuanceCode(cursor.getString(cursor.getColumnIndex("nuanceCode")));
            message.setMicrosoftTranslatorCode(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCode")));
            message.setMicsoftCodeTo(cursor.getString(cursor.getColumnIndex("micsoftCodeTo")));
            message.setNuanceCodeTo(cursor.getString(cursor.getColumnIndex("nuanceCodeTo")));
            message.setMicrosoftTranslatorCodeTo(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCodeTo")));
            try {
                message.setReceiveSize(cursor.getLong(cursor.getColumnIndex("receiveSize")));
                message.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
            } catch (Exception e) {
                message.setReceiveSize(0);
            }
            message.setCloud(cursor.getInt(cursor.getColumnIndex("isCloud")) == 1);
            message.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
            message.setToUserName(cursor.getString(cursor.getColumnIndex("toUserName")));
            message.setOpusPath(cursor.getString(cursor.getColumnIndex("opusPath")));
            message.setChatgpt_classnote(cursor.getString(cursor.getColumnIndex("chatgpt_classnote")));
            message.setChatgpt_diary(cursor.getString(cursor.getColumnIndex("chatgpt_diary")));
            message.setChatgpt_interview(cursor.getString(cursor.getColumnIndex("chatgpt_interview")));
            message.setChatgpt_language_learning_assistanc(cursor.getString(cursor.getColumnIndex("chatgpt_language_learning_assistanc")));
            message.setChatgpt_meeting(cursor.getString(cursor.getColumnIndex("chatgpt_meeting")));
            message.setChatgpt_speech_text(cursor.getString(cursor.getColumnIndex("chatgpt_speech_text")));
            message.setChatgpt_mind(cursor.getString(cursor.getColumnIndex("chatgpt_mind")));
            message.setChatgpt_mind_url(cursor.getString(cursor.getColumnIndex("chatgpt_mind_url")));
            message.setChatgpt_summary(cursor.getString(cursor.getColumnIndex("chatgpt_summary")));
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Filters on isCloud bound as the text "1". SQLite applies the column's numeric affinity to
     * that operand before comparing, so it matches the 1 that insertMessage and updateIsCloud
     * store for true.
     */
    @SuppressLint("Range")
    public List<RecordMessage> queryCloudMessagesByUser(String userName, int count) {
        List<RecordMessage> list = new ArrayList<>();

        String sql = "select * from message where fromUserName=? and isCloud=?  order by clientId desc";
        String[] args = new String[]{userName, "1"};
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            RecordMessage message = new RecordMessage();
            message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            message.setType(cursor.getInt(cursor.getColumnIndex("type")));
            message.setState(cursor.getInt(cursor.getColumnIndex("state")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setFromUserName(cursor.getString(cursor.getColumnIndex("fromUserName")));
            message.setSeconds(cursor.getLong(cursor.getColumnIndex("seconds")));
            message.setIsSend(cursor.getInt(cursor.getColumnIndex("isSend")) != 0);
            message.setTransContent(cursor.getString(cursor.getColumnIndex("transContent")));
            message.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
            message.setVoiceRemotePath(cursor.getString(cursor.getColumnIndex("voicePathRemote")));
            message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            message.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
            message.setName(cursor.getString(cursor.getColumnIndex("name")));
            message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            message.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            message.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            message.setVoiceFileSize(cursor.getString(cursor.getColumnIndex("voiceFileSize")));
            message.setCliendId(cursor.getString(cursor.getColumnIndex("clientId")));
            message.setMicsoftCode(cursor.getString(cursor.getColumnIndex("micsoftCode")));
            message.setNuanceCode(cursor.getString(cursor.getColumnIndex("nuanceCode")));
            message.setMicrosoftTranslatorCode(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCode")));
            message.setMicsoftCodeTo(cursor.getString(cursor.getColumnIndex("micsoftCodeTo")));
            message.setNuanceCodeTo(cursor.getString(cursor.getColumnIndex("nuanceCodeTo")));
            message.setMicrosoftTranslatorCodeTo(cursor.getString(cursor.getColumnIndex("microsoftTranslatorCodeTo")));
            try {
                message.setReceiveSize(cursor.getLong(cursor.getColumnIndex("receiveSize")));
                message.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
            } catch (Exception e) {
                message.setReceiveSize(0);
            }
            message.setCloud(cursor.getInt(cursor.getColumnIndex("isCloud")) == 1);
            message.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
            message.setToUserName(cursor.getString(cursor.getColumnIndex("toUserName")));
            message.setOpusPath(cursor.getString(cursor.getColumnIndex("opusPath")));
            message.setChatgpt_classnote(cursor.getString(cursor.getColumnIndex("chatgpt_classnote")));
            message.setChatgpt_diary(cursor.getString(cursor.getColumnIndex("chatgpt_diary")));
            message.setChatgpt_interview(cursor.getString(cursor.getColumnIndex("chatgpt_interview")));
            message.setChatgpt_language_learning_assistanc(cursor.getString(cursor.getColumnIndex("chatgpt_language_learning_assistanc")));
            message.setChatgpt_meeting(cursor.getString(cursor.getColumnIndex("chatgpt_meeting")));
            message.setChatgpt_speech_text(cursor.getString(cursor.getColumnIndex("chatgpt_speech_text")));
            message.setChatgpt_mind(cursor.getString(cursor.getColumnIndex("chatgpt_mind")));
            message.setChatgpt_mind_url(cursor.getString(cursor.getColumnIndex("chatgpt_mind_url")));
            message.setChatgpt_summary(cursor.getString(cursor.getColumnIndex("chatgpt_summary")));
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Runs one statement inside a transaction. If execSQL throws, the error is logged and
     * swallowed, setTransactionSuccessful is skipped, and endTransaction rolls the change back.
     * The caller receives no signal that it failed.
     */
    public void executeInTransaction(SQLiteDatabase db, String upgradeSql) {
        try {
            db.beginTransaction();
            db.execSQL(upgradeSql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * ContentValues stores the boolean as 1 or 0, which matches the isCloud test in
     * queryCloudMessagesByUser. updateTime is left unchanged.
     */
    public long updateIsCloud(String clientId, boolean isCloud) {
        ContentValues values = new ContentValues();
        values.put("isCloud", isCloud);
        String where = "clientId =? ";
        String[] whereArgs = {clientId + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }

    /**
     * Rewrites content and the three source-side code columns for one _id and refreshes
     * updateTime. The columns ending in To keep their values.
     */
    public long updateContentAndCodes(Long id, String content, String micsoftCode, String nuanceCode, String microsoftTranslatorCode) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("updateTime", StringUtils.getCurrentTime());
        values.put("micsoftCode", micsoftCode);
        values.put("nuanceCode", nuanceCode);
        values.put("microsoftTranslatorCode", microsoftTranslatorCode);
        String where = "_id =? ";
        String[] whereArgs = {id + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }

    /**
     * The coordinates arrive as strings. In the INTEGER latitude and longitude columns, SQLite
     * converts numeric-looking text to a number, so "31.2" is stored as REAL and reads back
     * through getDouble.
     */
    public long updateLocation(Long id, String name, String address, String longitude, String latitude) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("updateTime", StringUtils.getCurrentTime());
        String where = "_id =? ";
        String[] whereArgs = {id + ""};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }

    /**
     * state is bound as text, and the INTEGER column turns it into a number. So updateState(id,
     * "1") makes that row count in countOfflineNumber.
     */
    public long updateState(String clientId, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String where = "clientId =? ";
        String[] whereArgs = {clientId};
        SQLiteDatabase database = getWritableDatabase();
        return database.update("message", values, where, whereArgs);
    }
}
