/*
 * Owns the single SQLCipher-encrypted user database file and the password that opens it.
 * getInstance builds the singleton, loading the native libraries and opening a helper; getDatabase
 * fetches the password through getPassword and, if the database will not open with it, deletes the
 * file and starts over with a new password. The password is read from secure global preferences,
 * migrated from an older encrypted preference, or generated as a random UUID and saved. Static
 * helpers run schema checks and joins against the database, and getFavoriteStatus routes a
 * favorite lookup by type name.
 */
package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.model.Product;
import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class UserData {

    /**
     * Built lazily by getInstance and cleared by deleteDatabase, after which the next getInstance
     * builds a new one.
     */
    private static UserData INSTANCE;
    private final Preference mPreferences;
    private static final Object lock = new Object();
    /**
     * Password cache shared by all threads; volatile so a value set under lock is seen by readers
     * outside it, and cleared by deleteDatabase.
     */
    private static volatile String dbPassword = null;
    private UserDatabaseHelper helper;

    private UserData() {
        // SQLCipher's native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(Controller.getAppContext());
        mPreferences = Product.getInstance().getAppComponent(SecureStorage.class).getGlobalPreferences();
    }

    public static synchronized UserData getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserData();
            INSTANCE.openHelper();
        }
        return INSTANCE;
    }

    private void openHelper() {
        // Closes any previous helper first, so reopening does not leave an old connection behind.
        closeHelper();
        this.helper = new UserDatabaseHelper("user_data_crypt.db");
    }

    private void closeHelper() {
        if (this.helper != null) {
            this.helper.close();
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Called for its side effect of filling dbPassword, which the next line passes to the
        // helper.
        getPassword(Controller.getAppContext());
        try {
            return helper.getWritableDatabase(dbPassword);
        } catch (SQLiteException e) {
            // The database cannot be opened with the stored password: start over with a new one
            deleteDatabase();
            // Keep this instance as the singleton so that getPassword does not build a second one.
            synchronized (UserData.class) {
                INSTANCE = this;
            }
            // deleteDatabase removed the saved password, so this generates and saves a new random
            // one, unless a legacy password is still waiting to be migrated.
            getPassword(Controller.getAppContext());
            openHelper();
            // A second failure is not caught and reaches the caller.
            return helper.getWritableDatabase(dbPassword);
        }
    }

    public void createTable(UserSqlTable userSqlTable) {
        // Creates a helper when none exists, then lets it create or upgrade the given table on the
        // writable database.
        if (helper == null) {
            helper = new UserDatabaseHelper("user_data_crypt.db");
        }
        helper.createOrUpgradeTable(getDatabase(), userSqlTable);
    }

    public void deleteDatabase() {
        // The saved password goes with the file, so the next getPassword cannot reuse it for a new
        // database; clearing the singleton and cache makes the next getInstance start fresh.
        File databasePath = Controller.getAppContext().getDatabasePath("user_data_crypt.db");
        if (!(databasePath == null)) {
            mPreferences.remove("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW");
            databasePath.delete();
        }
        closeHelper();
        INSTANCE = null;
        dbPassword = null;
    }

    /**
     * SQL errors are logged and swallowed, so a failing statement such as an ALTER TABLE for a
     * column already present does not stop the steps after it.
     */
    public static void executeSql(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            Log.verbose("UserData","updateDB: " + e.getMessage());
        }
    }

    public static boolean tableExists(SQLiteDatabase database, String table) {
        boolean exists;
        String cacheKey = "tableExists_" + table;
        PrefsCache prefsCache = PrefsCache.getInstance();
        // The answer is cached per table name in PrefsCache, so sqlite_master is queried once per
        // name; a table created after a false answer stays reported missing while that cached
        // value remains.
        if (!prefsCache.contains(cacheKey)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{table});
                exists = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                // The cursor is closed before the error is rethrown, and nothing is cached on
                // failure.
                throw th;
            }
            prefsCache.setBoolean(cacheKey, exists);
        } else {
            exists = prefsCache.getBoolean(cacheKey, false);
        }
        return exists;
    }

    public static int getFavoriteStatus(Context context, String type, long id) {
        int kind;
        // Maps the type name to a kind number, then dispatches to the matching favorites class,
        // e.g. "venue" gives kind 2 and VenueFavorites.getActiveStatus(id); an unknown type
        // returns -1.
        switch (type) {
            case "event":
                kind = 0;
                break;
            case "venue":
                kind = 2;
                break;
            case "attendee":
                kind = 3;
                break;
            case "event_type":
                kind = 1;
                break;
            default:
                kind = -1;
                break;
        }
        switch (kind) {
            case 0:
                return EventFavorites.getEventActiveState(id);
            case 1:
                return IndexFavorites.getActive(id);
            case 2:
                return VenueFavorites.getActiveStatus(id);
            case 3:
                return AttendeeFavorites.getActiveState(id);
            default:
                return -1;
        }
    }

    public static boolean columnExists(SQLiteDatabase database, String table, String column) {
        boolean exists = false;
        try {
            // LIMIT 0,1 keeps the probe to at most one row; a missing table makes the query throw
            // just as a missing column does, and both read as false.
            Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " LIMIT 0,1", null);
            if (cursor != null) {
                exists = true;
                cursor.close();
            }
        } catch (Throwable th) {
            // the query fails when the column is missing
        }
        return exists;
    }

    protected static String getJoinedValues(String table, String column, String pidColumn, String flagColumn) {
        SQLiteDatabase database = getInstance().getDatabase();
        // Joins with commas the column values of the current pid's rows whose flag is 1 or more,
        // e.g. ids 3 and 8 give "3,8"; an empty string when none match.
        Cursor query = database.query(table, new String[]{column}, pidColumn + " = ? AND " + flagColumn + " >= 1", new String[]{Model.getDbName()}, null, null, null);
        String joined = joinFirstColumn(query);
        query.close();
        return joined;
    }

    public static String joinFirstColumn(Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        // Reads column 0 from the cursor's current position onward and leaves the cursor open for
        // the caller to close.
        while (cursor.moveToNext()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(cursor.getString(0));
        }
        return sb.toString();
    }

    @Deprecated
    private static AesCbcWithIntegrity.SecretKeys getLegacyKeys() {
        PrefsGlobal instance = PrefsGlobal.getInstance();
        String password = instance.getString("vinegar", null);
        String salt = instance.getString("dijon", null);
        if (password == null || salt == null) {
            return null;
        }
        try {
            return AesCbcWithIntegrity.generateKeyFromPassword(password + ":sorry", salt);
        } catch (Exception e) {
            Log.verbose("UserData", e.getMessage());
            return null;
        }
    }

    // Moves a password stored with the legacy encryption into the secure preferences
    private static String migrateLegacyPassword(Preference preference) {
        PrefsGlobal instance = PrefsGlobal.getInstance();
        String encrypted = instance.getString("com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW", null);
        String password = null;
        // Only a non-empty decrypted password is copied into secure preferences and the old
        // entries removed; a failed decrypt leaves them in place and returns null.
        if (Util.isNotEmpty(encrypted)) {
            try {
                password = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(encrypted), getLegacyKeys());
                if (Util.isNotEmpty(password)) {
                    preference.putString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", password);
                    instance.remove("com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW");
                    instance.remove("vinegar");
                    instance.remove("dijon");
                }
            } catch (UnsupportedEncodingException e) {
                Log.verbose("UserData", "updateDB: " + e.getMessage());
            } catch (GeneralSecurityException e2) {
                Log.verbose("UserData","updateDB: " + e2.getMessage());
            }
        }
        return password;
    }

    /**
     * Returns, in order, the cached password, the stored one, a migrated legacy one, or a new
     * random UUID that is saved; the lock keeps two threads from generating and saving different
     * passwords.
     */
    public static String getPassword(Context context) {
        String str;
        synchronized (lock) {
            str = dbPassword;
            if (Util.isNotEmpty(str)) {
            } else {
                Preference preference = getInstance().mPreferences;
                String stored = preference.getString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", null);
                if (TextUtils.isEmpty(stored)) {
                    stored = migrateLegacyPassword(preference);
                }
                if (!TextUtils.isEmpty(stored)) {
                    str = stored;
                } else {
                    str = UUID.randomUUID().toString();
                    preference.putString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", str);
                }
                dbPassword = str;
            }
        }
        return str;
    }
}
