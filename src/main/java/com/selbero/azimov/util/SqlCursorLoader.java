package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.selbero.azimov.model.Database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A custom CursorLoader class that can run raw sql
 * 
 */
public class SqlCursorLoader extends CursorLoader {

    private String rawSql;
    private SQLiteDatabase database;
    private final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
    private boolean distinct;
    private String table;
    private String limit;

    /**
     * Creates a new loader with a valid query that returns zero rows
     * 
     */
    public static SqlCursorLoader createEmpty(final Context context) {
        final SqlQuery sql = new SqlQuery();
        // This yields an _id column with no rows, so adapters that require _id can bind to it
        // while showing nothing.
        sql.appendSql("SELECT 1 AS _id WHERE 0");
        return new SqlCursorLoader(context, sql);
    }

    /**
     * Creates a new loader for a {@link SqlQuery}
     */
    public SqlCursorLoader(Context context, SqlQuery sql) {
        this(context, Database.getDatabase(), sql.getSql(), sql.getArgs());
    }

    /**
     * Creates a new loader for a {@link SqlQuery}
     */
    public SqlCursorLoader(Context context, SqlQuery sql, SQLiteDatabase database) {
        this(context, database, sql.getSql(), sql.getArgs());
    }

    /**
     * Creates a new loader
     * 
     * @param context
     * @param db - the database to run the query against
     * @param rawSql - the SQL string
     * @param args - the SQL args
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String rawSql, String[] args) {
        super(context);
        this.rawSql = rawSql;
        this.database = db;
        setSelectionArgs(args);
    }

    /**
     * Creates a new loader
     * 
     * @param context
     * @param db - the database to run the query against
     * @param rawSql - the SQL string
     * @param args - the SQL args
     */
    private SqlCursorLoader(Context context, SqliteDB db, String rawSql, String[] args) {
        super(context);
        if (db != null) {
            // A null db leaves database unset, so every load returns a null cursor.
            this.database = db.getDatabase();
        }
        
        this.rawSql = rawSql;
        setSelectionArgs(args);
        
    }

    /**
     * Creates a new loader for a given SQL query
     * 
     * @param context
     * @param db - the database
     * @param table - the table to query
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // No content URI is passed. loadInBackground ignores it and queries the database directly.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        this.database = db;
        this.table = table;

    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = null;
        // A missing or closed database yields a null cursor rather than an error.
        if (database != null && database.isOpen()) {
            if (rawSql != null) {
                try {
                    // Errors in raw SQL are logged and give a null cursor. Errors from the table
                    // query below are not caught here.
                    c = database.rawQuery(rawSql, getSelectionArgs());
                } catch (Exception e) {
                    Log.error("SqlCursorLoader", "SQL ERROR", e);
                }
                
            } else {
                c = database.query(distinct, table, getProjection(), getSelection(), getSelectionArgs(), null, null,
                        getSortOrder(), limit);
            }
            if (c != null) {
                // Ensure the cursor window is filled
                c.getCount();
                // The observer forces a reload when the cursor reports a content change.
                c.registerContentObserver(contentObserver);
            }
        }
        return c;
    }

    /**
     * Creates a new loader for a given SQL query, distinct and limit parameters
     * for Cursor.query()
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, boolean distinct, String table, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        this(context, db, table, projection, selection, selectionArgs, sortOrder);
        // These are set after delegating, so the table query picks them up while rawSql stays
        // null.
        this.distinct = distinct;
        this.limit = limit;

    }

}
