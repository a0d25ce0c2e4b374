/*
 * Opens a SQLite database file named after the given name plus ".db" at schema version 1; the
 * create and upgrade hooks make no tables or changes.
 */
package com.quavador.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheDatabaseHelper extends SQLiteOpenHelper {

    CacheDatabaseHelper(Context context, String name) {
        super(context, name + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }
}
