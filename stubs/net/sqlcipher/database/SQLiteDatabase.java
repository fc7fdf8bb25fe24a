// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands on to android.database.sqlite (plain files; the password and ATTACH's KEY are ignored).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.util.function.Supplier;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    /** The " KEY '...'" tail of an ATTACH statement (SQLCipher syntax), dropped before SQLite sees it. */
    private static final Pattern ATTACH_KEY = Pattern.compile(
            "(?is)^(\\s*ATTACH\\s.*\\sAS\\s+\\S+)\\s+KEY\\s+(?:'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\S+)\\s*;?\\s*$");
    /** PRAGMA statements that only set up encryption (key, rekey, cipher_*): no-ops here. */
    private static final Pattern CIPHER_PRAGMA = Pattern.compile(
            "(?is)^\\s*PRAGMA\\s+(?:\\w+\\.)?(?:key|rekey|cipher\\w*)\\b.*");

    /** Factory of cursors; callers pass null, so the default cursor is always used. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** SQLCipher loads its native library here; SQLite comes with Android, so there is nothing to load. */
    public static void loadLibs(Context context) {
    }

    /** Opens the file with the given android.database.sqlite flags; the password is ignored. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(call(() -> android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags)));
    }

    /** Runs an android.database.sqlite call; its SQL errors come out as this package's SQLiteException. */
    static <T> T call(Supplier<T> action) {
        try {
            return action.get();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    private static void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    private static String withoutKey(String sql) {
        return ATTACH_KEY.matcher(sql).replaceFirst("$1");
    }

    public void execSQL(String sql) {
        if (!CIPHER_PRAGMA.matcher(sql).matches()) {
            run(() -> database.execSQL(withoutKey(sql)));
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        run(() -> database.execSQL(withoutKey(sql), bindArgs));
    }

    /** Runs one statement of any kind, a query too (its rows are stepped through and dropped). */
    public void rawExecSQL(String sql) {
        if (CIPHER_PRAGMA.matcher(sql).matches()) {
            return;
        }
        run(() -> {
            try (android.database.Cursor cursor = database.rawQuery(withoutKey(sql), null)) {
                while (cursor.moveToNext()) {
                    // each step runs the statement further
                }
            }
        });
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(call(() -> database.rawQuery(sql, selectionArgs)));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return new CipherCursor(call(() -> database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy)));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(call(() -> database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit)));
    }

    public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(call(() -> database.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit)));
    }

    /** Returns the new row's id, or -1 on an error (which is not thrown). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.insertOrThrow(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return call(() -> database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    /** Returns the row's id, or -1 on an error (which is not thrown). */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return database.replace(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.replaceOrThrow(table, nullColumnHack, values));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> database.update(table, values, whereClause, whereArgs));
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
            int conflictAlgorithm) {
        return call(() -> database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> database.delete(table, whereClause, whereArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(call(() -> database.compileStatement(sql)));
    }

    public void beginTransaction() {
        run(database::beginTransaction);
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        run(database::endTransaction);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByOtherThreads() {
        return database.isDbLockedByOtherThreads();
    }

    public String getPath() {
        return database.getPath();
    }

    public void close() {
        database.close();
    }

    /** The cursors that this class returns. */
    private static final class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
