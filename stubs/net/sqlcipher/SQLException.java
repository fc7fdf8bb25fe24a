// Stand-in for SQLCipher's net.sqlcipher.SQLException: a database error, also an android.database.SQLException.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }
}
