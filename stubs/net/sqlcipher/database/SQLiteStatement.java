// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: hands on to android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    /** Returns the row id of the inserted row, or -1. */
    public long executeInsert() {
        return SQLiteDatabase.call(statement::executeInsert);
    }

    public void close() {
        statement.close();
    }
}
