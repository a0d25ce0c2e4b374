package com.draralin.record.database;

import android.provider.BaseColumns;

/**
 * MessageEntry declares no columns of its own; it only inherits _ID and _COUNT from BaseColumns.
 */
public class MessageReaderContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private MessageReaderContract() {}

    /* Inner class that defines the table contents */
    public static class MessageEntry implements BaseColumns {
    }
}
