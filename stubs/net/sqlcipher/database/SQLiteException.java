// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: what the stand-in SQLiteDatabase throws for SQLite errors.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }

    /** Carries an error of android.database.sqlite as its cause. */
    SQLiteException(android.database.SQLException cause) {
        super(cause.getMessage());
        initCause(cause);
    }
}
