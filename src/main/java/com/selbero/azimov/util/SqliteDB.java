/*
 * Wraps a SQLCipher database handle that is opened lazily: most instance methods call ensureOpen,
 * which opens the current database file from Database with the password given to the constructor.
 * The single-value query helpers read the first column of the first row and return null or the
 * caller's default when there is no row or anything throws, closing the cursor either way. Static
 * helpers read typed values from cursors and inspect the schema for tables, columns and attached
 * databases. Table and field checks can be cached in PrefsCache, where the first answer for a name
 * is kept and reused.
 */
package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PrefsCache;

import java.io.File;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

// Wrapper class for SQLiteDatabase.
public class SqliteDB {
	// The local reference to underlying database.
	private SQLiteDatabase mDb;
	/**
	 * Password handed to openDatabase by open; when null, an empty string is passed instead.
	 */
	private String mPassword_dontusethismember_committotempobject;

	/**
	 * Loads the SQLCipher native libraries with the application context; this constructor sets no
	 * password, so open passes an empty one.
	 */
	public SqliteDB() {
		SQLiteDatabase.loadLibs(Controller.getAppContext());
	}

	public void open(File dbFile) throws SQLiteException {
		String path = dbFile.getAbsolutePath();

		// Opens the file read-write with no cursor factory; if openDatabase throws, mDb keeps
		// whatever value it had before.
		mDb = SQLiteDatabase.openDatabase(path, (mPassword_dontusethismember_committotempobject == null ? ""
						: mPassword_dontusethismember_committotempobject), null,
				SQLiteDatabase.OPEN_READWRITE);
		Log.debug("com.selbero.azimov.util.SqliteDB", "open() mDb="
				+ (mDb == null ? "null" : "not null"));
	}

	public void close() {
		try {
			if (mDb != null) {
				// Setting mDb to null after closing lets the next ensureOpen reopen the file
				// instead of reusing a closed handle.
				mDb.close();
				Log.error("com.selbero.azimov.util.SqliteDB", "mDb closed");
				mDb = null;
			}
		} catch (SQLiteException e) {
			Log.error("com.selbero.azimov.util.SqliteDB", "close", e);
		}
	}

	/**
	 * May return null until some call has gone through ensureOpen.
	 */
	public SQLiteDatabase getDatabase() {
		return mDb;
	}

	public SQLiteStatement compileStatement(String s) throws SQLException {
		return mDb.compileStatement(s);
	}

	public Cursor rawQuery(String s) throws SQLException {
		ensureOpen();
		return mDb.rawQuery(s, null);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if ((mDb != null) && (mDb.isOpen())) {
			mDb.close();
		}
	}

	/**
	 * Returns the first column of the first row as a Double, or null when there is no row, the
	 * value is SQL NULL, or any Throwable is raised (which is logged).
	 */
	public Double queryDouble(String query) {
		Cursor cursor = null;
		Double n = null;
		try {
			cursor = rawQuery(query);
			if (cursor.moveToFirst()) {
				n = getDouble(cursor, 0);
			}
			cursor.close();
		} catch (Throwable th) {
			Log.error("com.selbero.azimov.util.SqliteDB", "get_double", th);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	public void setTransactionSuccessful() {
		ensureOpen();
		mDb.setTransactionSuccessful();
	}

	public SqliteDB(String dbPass) {
		this.mPassword_dontusethismember_committotempobject = dbPass;
	}

	/**
	 * Both null and "" map to the default, so a column holding "" with default "x" gives "x".
	 */
	public static String getStringOrDefault(Cursor cursor, int idx,
			String defaultValue) {
		String value = cursor.getString(idx);
		if (value == null || value.equals("")) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Checks only for a null handle, so a handle that was closed elsewhere without clearing mDb is
	 * not reopened.
	 */
	private void ensureOpen() {
		if (mDb == null) {
			open(Database.getCurrentDbFile());
		}
	}

	/**
	 * Wraps an existing handle without loading libraries; the password stays null, so a reopen
	 * after close uses an empty password.
	 */
	public SqliteDB(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * SQL NULL gives 0; if getInt throws, the text value is parsed instead, so "42" gives 42 and
	 * "abc" or null text gives 0.
	 */
	public static int readInt(Cursor cursor, int index) {
		int r;
		if (cursor.isNull(index)) {
			return 0;
		}

		try {
			r = cursor.getInt(index);
		} catch (SQLiteException ex) {
			try {
				String str = cursor.getString(index);
				if (str != null) {
					r = Integer.parseInt(str);
				} else {
					r = 0;
				}
			} catch (NumberFormatException nfe) {
				/* ignore */
				r = 0;
			}
		}

		return r;
	}

	public static Double getDouble(Cursor cursor, int index) {
		Double d;

		// Returns null for SQL NULL so callers can tell a missing value from 0.0.
		if (cursor.isNull(index)) {
			return null;
		}

		d = cursor.getDouble(index);
		return d;
	}

	public static Date getDate(Cursor cursor, int index) {
		if (cursor.isNull(index)) {
			return null;
		}

		String s = cursor.getString(index);
		// A string longer than 11 characters with 'T' at index 10 is parsed as ISO-8601; any other
		// string goes to the UTC date-time parser.
		if (s.length() > 11 && s.charAt(10) == 'T') {
			return DateUtil.parseIso8601(s);
		} else {
			return DateUtil.parseUtcDateTime(s);
		}
	}

	public void endTransaction() {
		ensureOpen();
		mDb.endTransaction();
	}

	public static String formatDate(Date d) {
		return DateUtil.formatLocalDateTime(d);
	}

	/**
	 * Binds the query's arguments to the placeholders in its SQL.
	 */
	public Cursor runQuery(SqlQuery sq) {
		ensureOpen();
		return mDb.rawQuery(sq.getSql(), sq.getArgs());
	}

	/**
	 * Returns null when there is no row or on any error, which is logged; the cursor is always
	 * closed.
	 */
	public String queryString(String query) {
		Cursor cursor = null;
		String str = null;
		try {
			cursor = rawQuery(query);
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
		} catch (Throwable th) {
			Log.error("com.selbero.azimov.util.SqliteDB", "getString", th);
		} finally {
			DatabaseUtil.closeQuietly(cursor);
		}
		return str;
	}

	public void execSql(String s) {
		ensureOpen();
		mDb.execSQL(s);
	}

	/**
	 * Caches the answer under "tableExists_" plus the table name, and a cached answer is never
	 * rechecked. A null db returns false without touching the cache.
	 */
	@Deprecated
	public static boolean tableExistsCached(SqliteDB mDb, String tableName) {

		String key = "tableExists_" + tableName;
		boolean result = false;
		PrefsCache cache = PrefsCache.getInstance();

		if (mDb != null) {
			if (!cache.contains(key)) {
				Cursor cursor = mDb
						.rawQueryWithArgs(
								"SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
								new String[] { tableName });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						result = true;
					} else {
						result = false;
					}
					cursor.close();
				}
				cache.setBoolean(key, result);
			} else {
				result = cache.getBoolean(key, false);
			}
		}
		return result;
	}

	public Cursor rawQueryWithArgs(String s, String[] argArray)
			throws SQLException {
		ensureOpen();
		return mDb.rawQuery(s, argArray);
	}

	public Cursor query(String tableName, String[] fields,
			String selectionClause, String[] selectionArgs, String groupByClause, String havingClause,
			String sortOrder) {
		ensureOpen();
		return mDb.query(tableName, fields, selectionClause, selectionArgs, groupByClause, havingClause, sortOrder);
	}

	// Checks whether table_info returns any column for the table in the given schema
	public static boolean columnExists(SqliteDB sqliteDB, String tableSchema,
			String tableName) {
		Cursor cursor = sqliteDB.rawQueryWithArgs("PRAGMA " + tableSchema
				+ ".table_info(" + tableName + ");", null);
		boolean result = false;
		try {
			if (cursor != null) {
				result = cursor.moveToNext();
			}

		} finally {
			DatabaseUtil.closeQuietly(cursor);
		}
		return result;
	}

	public void beginTransaction() {
		ensureOpen();
		mDb.beginTransaction();
	}

	/**
	 * Returns 0 when the table has no count row or the query throws; the failure is logged as a
	 * warning.
	 */
	public int countRows(String table) {
		int count = 0;
		try {
			Cursor cursor = rawQuery("SELECT COUNT(*) FROM " + table);
			try {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Throwable th) {
			Log.warn("com.selbero.azimov.util.SqliteDB", "count: " + table, th);
		}
		return count;
	}

	public static boolean isDatabaseAttached(SqliteDB db, String alias, String dbName) {
		boolean result = false;
		if (db != null && alias != null) {
			try {
				// Each database_list row holds seq, name and file in columns 0, 1 and 2.
				Cursor cursor = db.rawQueryWithArgs("PRAGMA database_list", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (alias.equals(cursor.getString(1))) {
							String file = cursor.getString(2);
							// An alias whose file column is empty gives false; the loop stops at
							// the first row with that alias.
							if (!TextUtils.isEmpty(file)) {
								if (dbName == null) {
									result = true;
								} else if (file.equals(dbName)) {
									result = true;
								}
							}
							break;
						}
					}
					cursor.close();
				}
			} catch (Throwable th) {
				Log.error("com.selbero.azimov.util.SqliteDB", "isDatabaseAttached: " + alias, th);
			}
		}
		return result;
	}

	/**
	 * Returns def when there is no row or an error is raised; a row whose value is SQL NULL
	 * returns null, not def.
	 */
	public String queryString(String table, String field,
							  String selectionClause, String[] selectionArgs, String groupByClause, String havingClause,
							  String sortOrder, String def) {
		Cursor cursor = null;
		String str = def;
		try {
			cursor = query(table, new String[]{field}, selectionClause, selectionArgs, groupByClause, havingClause, sortOrder);
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Throwable th) {
			if (cursor != null) {
				cursor.close();
			}
		}
		return str;
	}

	/**
	 * Any Throwable returns defVal, even if a value had already been read.
	 */
	public Integer queryInteger(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String order, Integer defVal) {
		Cursor cursor = null;
		Integer i = defVal;
		try {
			cursor = query(table, new String[]{column}, selection, selectionArgs, groupBy, having, order);
			if (cursor.moveToFirst()) {
				i = Integer.valueOf(cursor.getInt(0));
			}
		} catch (Throwable th) {
			if (cursor != null) {
				cursor.close();
			}
			return defVal;
		}
		if (cursor != null) {
			cursor.close();
		}
		return i;
	}

	/**
	 * Returns defVal on no row or on a swallowed error; the cursor is closed in finally.
	 */
	public long queryLong(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String order, long defVal) {
		Cursor cursor = null;
		long value = defVal;
		try {
			cursor = query(table, new String[]{column}, selection, selectionArgs, groupBy, having, order);
			if (cursor.moveToFirst()) {
				value = cursor.getLong(0);
			}
			cursor.close();
		} catch (Throwable th) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * Returns null on no row or on a swallowed error.
	 */
	public byte[] queryBlob(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String order) {
		Cursor cursor = null;
		byte[] blob = null;
		try {
			cursor = query(table, new String[]{column}, selection, selectionArgs, groupBy, having, order);
			if (cursor.moveToFirst()) {
				blob = cursor.getBlob(0);
			}
			cursor.close();
		} catch (Throwable th) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return blob;
	}

	/**
	 * Same pattern as queryString, but runs an SqlQuery with bound arguments.
	 */
	public String runStringQuery(SqlQuery sq) {
		Cursor cursor = null;
		String str = null;
		try {
			cursor = runQuery(sq);
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
			cursor.close();
		} catch (Throwable th) {
			Log.error("com.selbero.azimov.util.SqliteDB", "getString", th);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return str;
	}

	/**
	 * Gives " " plus columnExpression when the column exists, else " " plus the fallback plus " AS
	 * " and the column name; for example aliasColumn("t","c","0","t.c") gives " t.c" or " 0 AS c".
	 */
	public static String aliasColumn(String tableName, String columnName, String fallbackValue, String columnExpression) {
		return fieldExists(tableName, columnName)
				? " "
				+ columnExpression
				: " "
				+ fallbackValue
				+ " AS " + columnName;
	}

	public static boolean fieldExists(String tableName, String fieldName) {
		return fieldExists(Database.getDatabase(), tableName, fieldName);
	}

	/**
	 * Probes with SELECT field FROM table LIMIT 0,1; any exception counts as missing. The answer
	 * is cached under "fieldExists_table.field" and reused from then on.
	 */
	public static boolean fieldExists(SqliteDB db,
			String tableName, String fieldName) {
		String key = "fieldExists_" + tableName + "." + fieldName;
		PrefsCache cache = PrefsCache.getInstance();

		boolean result = false;

		if (!cache.contains(key)) {

			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append(fieldName);
			query.append(" FROM ");
			query.append(tableName);
			query.append(" LIMIT 0,1");

			Cursor cursor = null;
			boolean retval = true;
			try {
				cursor = db.rawQuery(query.toString());
			} catch (Exception e) {
				retval = false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			result = retval;

			cache.setBoolean(key, result);

		} else {
			result = cache.getBoolean(key, false);
		}

		return result;
	}

	/**
	 * The same lookup as tableExistsCached, but it queries sqlite_master on every call.
	 */
	public static boolean tableExists(SqliteDB mDb, String tableName) {
		Cursor cursor = mDb
				.rawQueryWithArgs(
						"SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
						new String[] { tableName });
		if (cursor != null) {
			boolean z;
			if (cursor.getCount() > 0) {
				z = true;
			} else {
				z = false;
			}
			cursor.close();
			return z;
		}
		return false;
	}

	/**
	 * Builds comma-separated bind markers, so 3 gives "?,?,?" and 0 or a negative count gives "".
	 */
	public static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (sb.length() == 0) {
				sb.append("?");
			} else {
				sb.append(",?");
			}
		}
		return sb.toString();
	}
}
