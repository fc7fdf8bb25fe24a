/*
 * Base for SQLite table helpers, offering typed column reads by name from a Cursor and a row-count
 * emptiness check.
 */
package com.dorralio.livesafesdk.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Table {

    /**
     * Handle for subclasses; isDbEmpty reads through its own argument instead.
     */
    protected SQLiteDatabase database;

    protected final boolean getBoolean(Cursor cursor, String columnName) {
        // Booleans are stored as integers, and any nonzero value reads as true.
        return cursor.getInt(cursor.getColumnIndex(columnName)) != 0;
    }

    protected final double getDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    protected final int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    protected final long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    protected final String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * Runs COUNT(*) on the named table and returns true when the count is 0, and also when no
     * cursor or no row comes back.
     */
    protected boolean isDbEmpty(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
        boolean readyToPop = true;
        if (cursor != null && cursor.moveToFirst()) {
            readyToPop = cursor.getInt(0) == 0;
            cursor.close();
        }
        return readyToPop;
    }
}
