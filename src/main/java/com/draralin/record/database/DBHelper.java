/*
 * Opens the app's SQLite database and defines the names and columns of its three tables. The
 * translation table is built in onCreate when the database file is first made. The segment and OCR
 * tables are built on demand through createTable, which callers run against the writable database
 * they already hold. Every create statement uses IF NOT EXISTS inside a transaction, so repeating
 * it changes nothing, and a failing statement is logged and rethrown as a RuntimeException.
 * getInstance hands out one shared helper, so the DAOs share its cached database.
 */
package com.draralin.record.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draralin.record.utils.LogUtils;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getName();

    private Context context;
    /**
     * Created lazily in getInstance; later calls return this same helper whatever Context they
     * pass.
     */
    private static DBHelper instance;

    /**
     * Columns of the translation table, which onCreate builds and TransDao reads and writes.
     */
    public static final String TABLE_TRANS = "table_trans";
    public static final String CLUM_TRANS_ID = "trans_id";
    public static final String CLUM_TRANS_FROM_USER = "trans_from";

    public static final String CLUM_TRANS_CONTENT = "content";
    public static final String CLUM_TRANS_CONTENT_TRAN = "transContent";

    /**
     * These three columns are INTEGER; TransDao writes booleans into them and reads any nonzero
     * value back as true.
     */
    public static final String CLUM_TRANS_ISLEFT = "isLeft";
    public static final String CLUM_TRANS_ISKEDA = "isKeda";

    public static final String CLUM_TRANS_ISLINGYUN = "isLingYun";

    public static final String CLUM_TRANS_LANGUAGE = "language";
    public static final String CLUM_TRANS_KEDA_PALYNAME = "keda_PalyName";

    public static final String CLUM_TRANS_TTS_MAN_CAPKEY = "tts_man_capkey";
    public static final String CLUM_TRANS_TTS_FEMALE_CAPKEY = "tts_female_capkey";

    //分段对话的表
    public static final String TABLE_MESSAGE_SEGMENT = "table_message_segment";
    /**
     * Start and end are TEXT columns, yet MessageSegmentDao reads them with getLong, so SQLite
     * converts the stored value when it is read.
     */
    public static final String CLUM_SEGMENT_ID = "message_segment_id";
    public static final String CLUM_SEGMENT_START = "message_segment_start";
    public static final String CLUM_SEGMENT_END = "message_segment_end";

    public static final String CLUM_SEGMENT_TEXT = "message_segment_text";
    public static final String CLUM_SEGMENT_TRANTEXT = "message_segment_trantext";

    public static final String CLUM_SEGMENT_STOP = "message_segment_stop";
    public static final String CLUM_SEGMENT_SPEAKER = "message_segment_speaker";


    public static final String CLUM_SEGMENT_INDEX = "message_segment_index";
    /**
     * Segments are grouped by this client id; MessageSegmentDao queries and deletes by it.
     */
    public static final String CLUM_SEGMENT_CLIENTID = "message_segment_clientid";


    //检测数据的表
    public static final String TABLE_IMAGE_OCR = "table_image_ocr";//表名
    public static final String CLUM_IMAGE_OCR_ID = "ocr_id";//id
    public static final String CLUM_IMAGE_OCR_FROM_CODE = "ocr_from_code";//原来语言code
    public static final String CLUM_IMAGE_OCR_TO_CODE = "ocr_to_code";//转换后的语言code
    public static final String CLUM_IMAGE_OCR_FROM_TEXT = "ocr_from_text";//原来的内容
    public static final String CLUM_IMAGE_OCR_TO_TEXT = "ocr_to_text";//转换后的内容
    public static final String CLUM_IMAGE_OCR_PATH = "ocr_path";//图片路径
    public static final String CLUM_IMAGE_OCR_BOUNDINGBOX = "ocr_boundingbox";//位置
    /**
     * Kept as an INTEGER column.
     */
    public static final String CLUM_IMAGE_OCR_INDEX = "ocr_index";//整理的顺序

    public DBHelper(Context context) {
        // The database file is "chuanyi_db" at version 1; onCreate runs only when the file does
        // not exist yet, and with the version fixed at 1 onUpgrade is not reached.
        super(context, "chuanyi_db", null, 1);
        // The application context is kept rather than the caller's, since the shared helper can
        // outlive the component that first created it.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取数据库
     */
    public static synchronized DBHelper getInstance(Context context) {
        // The method is synchronized so two threads cannot both see null here and build two
        // helpers.
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }


    /**
     * 创建表
     *
     * @param name 表名
     */
    public void createTable(SQLiteDatabase sqLiteDatabase, String name) {


        // Only the OCR and segment table names are handled; any other name, including TABLE_TRANS,
        // does nothing here because the translation table comes from onCreate.
        if (TABLE_IMAGE_OCR.equals(name)) {


            String sql_orc = "Create table IF NOT EXISTS " + TABLE_IMAGE_OCR + "(" +
                    CLUM_IMAGE_OCR_ID + " integer primary key autoincrement," +
                    CLUM_IMAGE_OCR_FROM_CODE + " text," +
                    CLUM_IMAGE_OCR_TO_CODE + " text," +
                    CLUM_IMAGE_OCR_FROM_TEXT + " text," +
                    CLUM_IMAGE_OCR_TO_TEXT + " text," +
                    CLUM_IMAGE_OCR_PATH + " text," +
                    CLUM_IMAGE_OCR_BOUNDINGBOX + " text," +
                    CLUM_IMAGE_OCR_INDEX + " integer);";

            try{
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached; if execSQL throws, the transaction is rolled back.
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL(sql_orc);
                sqLiteDatabase.setTransactionSuccessful();
            }catch (Exception e){
                LogUtils.log(TAG, "sql_orc:" + sql_orc);
                LogUtils.logError(TAG, e.toString(), e);
                // Rethrowing stops the caller from carrying on against a table that was not
                // created.
                throw new RuntimeException("Database create error! Please contact the support or developer.", e);
            }finally {
                sqLiteDatabase.endTransaction();
            }

        }else if(TABLE_MESSAGE_SEGMENT.equals(name)){

            String sql_segment = "Create table IF NOT EXISTS " + TABLE_MESSAGE_SEGMENT + "(" +
                    CLUM_SEGMENT_ID + " integer primary key autoincrement," +
                    CLUM_SEGMENT_START + " text," +
                    CLUM_SEGMENT_END + " text," +
                    CLUM_SEGMENT_TEXT + " text," +
                    CLUM_SEGMENT_TRANTEXT + " text," +
                    CLUM_SEGMENT_STOP + " text," +
                    CLUM_SEGMENT_SPEAKER + " text," +
                    CLUM_SEGMENT_CLIENTID + " text," +
                    CLUM_SEGMENT_INDEX + " integer);";

            try{
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL(sql_segment);
                sqLiteDatabase.setTransactionSuccessful();
            }catch (Exception e){
                LogUtils.log(TAG, "sql_segment:" + sql_segment);
                LogUtils.logError(TAG, e.toString(), e);
                // Same handling as the OCR branch: log the statement and error, then fail loudly.
                throw new RuntimeException("Database create error! Please contact the support or developer.", e);
            }finally {
                sqLiteDatabase.endTransaction();
            }

        }


    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, ">>创建数据库 onCreate.");
        // onCreate builds only the translation table; the other two wait for createTable.
        String sql_msg = "Create table IF NOT EXISTS " + TABLE_TRANS + "(" +
                CLUM_TRANS_ID + " integer primary key autoincrement," +
                CLUM_TRANS_FROM_USER + " text," +
                CLUM_TRANS_CONTENT + " text," +
                CLUM_TRANS_CONTENT_TRAN + " text," +
                CLUM_TRANS_ISLEFT + " integer," +
                CLUM_TRANS_ISKEDA + " integer," +
                CLUM_TRANS_ISLINGYUN + " integer," +
                CLUM_TRANS_LANGUAGE + " text," +
                CLUM_TRANS_KEDA_PALYNAME + " text," +
                CLUM_TRANS_TTS_MAN_CAPKEY + " text," +
                CLUM_TRANS_TTS_FEMALE_CAPKEY + " text);";
        try{

            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.execSQL(sql_msg);
            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.log(TAG, "sql_msg:" + sql_msg);
            LogUtils.logError(TAG, e.toString(), e);
            // An exception thrown out of onCreate makes the database open fail instead of leaving
            // it without this table.
            throw new RuntimeException("Database create error! Please contact the support or developer.", e);
        }finally {
            sqLiteDatabase.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


}
