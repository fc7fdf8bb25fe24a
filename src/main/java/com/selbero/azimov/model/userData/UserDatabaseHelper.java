/*
 * Manages the SQLCipher user database at schema version 34. A new database gets every table in one
 * pass, while an older one is either wiped and rebuilt or given cumulative, version-gated schema
 * changes. onUpgrade picks between those two paths. applyUpgradesSince runs applyColumnUpgrades
 * for steps up to 18 and then its own steps up to 34, so a database several versions behind gets
 * every later block in order. Most upgrade statements go through execSqlSafely, which logs an
 * SQLException and carries on. Separately, createOrUpgradeTable lets UserSqlTable implementations
 * own a table whose version is tracked by a row in user_table_info, independent of the database
 * version.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Each instance opens the database file at the given path. As a SQLiteOpenHelper, it has onCreate
 * or onUpgrade invoked when the stored version is missing or lower than the version passed to
 * super.
 */
class UserDatabaseHelper extends SQLiteOpenHelper {

    UserDatabaseHelper(String path) {
        // Version 34 must match the highest threshold in applyUpgradesSince and the schema built
        // by createTables. If it is raised without a matching upgrade block, existing databases
        // receive nothing new while new databases get whatever createTables builds.
        super(Controller.getAppContext(), path, null, 34);
    }

    /**
     * version is the stored version before the upgrade. The checks are independent ifs rather than
     * else-ifs, so they accumulate: a database at version 6 runs the blocks for 7, 8, 9, and so on
     * through 18, in order.
     */
    private void applyColumnUpgrades(SQLiteDatabase db, int version) {
        if (version < 4) {
            execSqlSafely(db, "ALTER TABLE EventFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }
        if (version < 5) {
            execSqlSafely(db, "ALTER TABLE EventFavorites ADD COLUMN calendar_event_id INTEGER DEFAULT(0)");
            execSqlSafely(db, "ALTER TABLE EventFavorites ADD COLUMN calendar_id INTEGER DEFAULT(0)");
        }
        if (version < 6) {
            execSqlSafely(db, "ALTER TABLE NoteFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
            execSqlSafely(db, "ALTER TABLE IndexFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }
        if (version < 7) {
            execSqlSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN timestamp TIMESTAMP DEFAULT(0)");
            execSqlSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN synchronised INTEGER DEFAULT(0)");
            // Same definition as in createTables, so both paths give DirectMessages the same
            // columns.
            execSqlSafely(db, "CREATE TABLE DirectMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other_attendee_serial INTEGER, sent INTEGER, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0), read INTEGER DEFAULT(0), uuid TEXT UNIQUE  );");
            // The original statement is used, not CREATE_TABLE_V2, because steps 10, 11 and 15 below
            // add columns to this table. Adding a column that already exists would fail, and that
            // failure is only logged.
            execSqlSafely(db, SessionLiveStreamMessages.CREATE_TABLE_V1);
            // Created without time_open, time_close, active, group_id, chart_type and pvalue.
            // Steps 8, 12 and 16 add those, which brings the table in line with the createTables
            // definition.
            execSqlSafely(db, "CREATE TABLE SessionLivePolls ( _id INTEGER PRIMARY KEY, session_id TEXT, pid TEXT, question TEXT, type TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, options TEXT, results TEXT, num_users INTEGER, answers TEXT, answers_sent INTEGER DEFAULT(0) );");
        }
        if (version < 8) {
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN time_open TIMESTAMP");
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN time_close TIMESTAMP");
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN active INTEGER DEFAULT(1)");
        }
        if (version < 9) {
            execSqlSafely(db, "ALTER TABLE VenueFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
            execSqlSafely(db, "ALTER TABLE AttendeeFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }
        if (version < 10) {
            execSqlSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN visible INTEGER DEFAULT(1)");
        }
        if (version < 11) {
            execSqlSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN orig_uuid TEXT");
        }
        if (version < 12) {
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN group_id INTEGER");
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN chart_type TEXT");
        }
        if (version < 13) {
            execSqlSafely(db, "ALTER TABLE EventFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }
        if (version < 15) {
            // Unlike the neighbouring statements, this call is not wrapped by execSqlSafely.
            AttendeeFavorites.migrateSerialColumn(db);
            execSqlSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN anonymous INTEGER DEFAULT(0)");
        }
        if (version < 16) {
            execSqlSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN pvalue TEXT");
        }
        if (version < 17) {
            execSqlSafely(db, "ALTER TABLE IndexFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }
        if (version < 18) {
            execSqlSafely(db, "CREATE TABLE GameUserAction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, action_type TEXT, ref TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
        }
    }

    /**
     * Used for databases below version 24, with statements matching those in createTables. Because
     * each goes through execSqlSafely, a table that already exists only produces a logged error
     * and the remaining tables are still attempted.
     */
    private void createSocialTables(SQLiteDatabase db) {
        execSqlSafely(db, "CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT DEFAULT NULL, author_id TEXT, date DATETIME, like_count INTEGER, comment_count INTEGER, large_image_url TEXT, small_image_url TEXT, image_path TEXT, anonymous INTEGER, visible INTEGER, message TEXT )");
        execSqlSafely(db, "CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY  NOT NULL,synced INTEGER DEFAULT (0) )");
        execSqlSafely(db, "CREATE TABLE user_likes (message_uuid TEXT PRIMARY KEY  NOT NULL , value INTEGER, synced INTEGER DEFAULT (0))");
        execSqlSafely(db, "CREATE TABLE social_likes (message_uuid TEXT NOT NULL , attendee_uuid TEXT,user_name TEXT, PRIMARY KEY (message_uuid,attendee_uuid))");
        execSqlSafely(db, "CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT, message TEXT, status TEXT, attendee_id INTEGER, anonymous INTEGER, visible INTEGER, synced INTEGER, date DATETIME)");
        execSqlSafely(db, "CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, message_id text, PRIMARY KEY (hash_tag_id,message_id))");
        execSqlSafely(db, "CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, hash_tag text UNIQUE)");
        execSqlSafely(db, "CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, synced INTEGER DEFAULT (0) )");
    }

    /**
     * Create a table or upgrade it to the table's current version
     *
     * @param db    the database
     * @param table the table instance to create
     */
    void createOrUpgradeTable(SQLiteDatabase db, UserSqlTable table) {
        // Checked on every call so the registry is present even if its creation in onCreate or
        // step 34 did not happen; the later query depends on it.
        if (!UserData.tableExists(db, "user_table_info")) {
            execSqlSafely(db, "CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
        }
        String tableName = table.getTableName();
        int newVersion = table.getVersion();
        String className = table.getClass().getName();
        // The lookup, drop or upgrade, and registry write share one transaction, so a failure
        // rolls them all back and the table never disagrees with its recorded version.
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String[] columns = {"version", "class"};
            String[] selectionArgs = {tableName};
            ContentValues values = new ContentValues();
            values.put("name", tableName);
            values.put("version", Integer.valueOf(newVersion));
            values.put("class", className);
            cursor = db.query("user_table_info", columns, "name = ? ", selectionArgs, null, null, null);
            // No registry row means the table is not yet managed. Any existing table with that
            // name is dropped along with its data, then recreated from getCreateStatement and
            // registered at its current version.
            if (cursor == null || !cursor.moveToFirst()) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.execSQL(table.getCreateStatement());
                db.insert("user_table_info", null, values);
            } else {
                int oldVersion = cursor.getInt(0);
                String tableClass = cursor.getString(1);
                // A row with the same name but a different class means another UserSqlTable owns
                // the name. The exception is caught below, so nothing is changed. Because 'class'
                // is also UNIQUE, each class can register only one table name.
                if (!className.equals(tableClass)) {
                    throw new SQLException(tableName + " already exists and belongs to " + tableClass);
                }
                // Example: the row holds 2 and getVersion returns 4. getUpgradeStatements(2)
                // supplies the statements, they run in list order, and then the row is updated to
                // 4. If the stored version is equal to or above the current one, nothing is
                // executed.
                if (oldVersion < newVersion) {
                    List<String> list = table.getUpgradeStatements(oldVersion);
                    // A null list or empty strings are skipped, but the recorded version is still
                    // raised to newVersion.
                    if (list != null) {
                        for (String statement : list) {

                            if (!TextUtils.isEmpty(statement)) {
                                // Plain execSQL, so a failing statement throws, the transaction
                                // rolls back and the old version stays recorded; the next call
                                // retries from the same oldVersion.
                                db.execSQL(statement);
                            }
                        }
                    }
                    db.update("user_table_info", values, "name = ? ", selectionArgs);
                }
            }
            // Reached only when no SQLException occurred; without it, endTransaction rolls back
            // every change made in this call.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The method returns normally after a failure, leaving the table and registry as they
            // were before the call.
            Log.error("UserDatabaseHelper", "Error creating table " + tableName + ": " + e.getMessage());
        } finally {
            db.endTransaction();
            DatabaseUtil.closeQuietly(cursor);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the complete version-34 schema directly, so a new database runs none of the
        // upgrade steps.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases below version 3 are wiped. A version-7 database without
        // SessionLiveStreamMessages is wiped too: applyColumnUpgrades creates that table only when
        // the stored version is below 7, yet steps 10, 11 and 15 alter it. Example: oldVersion 2
        // is recreated, while oldVersion 7 with the table goes through applyUpgradesSince(7).
        if (oldVersion < 3 || (oldVersion == 7 && !UserData.tableExists(db, "SessionLiveStreamMessages"))) {
            recreateDatabase(db, oldVersion, newVersion);
        } else {
            applyUpgradesSince(db, oldVersion);
        }
    }

    /**
     * Every statement uses db.execSQL directly, so any failure throws out of onCreate or
     * recreateDatabase. This schema mirrors what the upgrade steps build incrementally, so
     * changing a table here needs a matching upgrade step for existing databases.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE EventFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, reminder INTEGER DEFAULT(0), title TEXT, subtitle TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, calendar_event_id INTEGER DEFAULT(0), calendar_id INTEGER DEFAULT(0), active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE IndexFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE VenueFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronisedext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE NoteFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT, type TEXT, note TEXT, rating FLOAT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE AttendeeFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE FeedbackAnswers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, event_Serial TEXT, type TEXT, set_id INTEGER, question_serial INTEGER, ANSWER TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE DirectMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other_attendee_serial INTEGER, sent INTEGER, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0), read INTEGER DEFAULT(0), uuid TEXT UNIQUE  );");
        db.execSQL(SessionLiveStreamMessages.CREATE_TABLE_V2);
        db.execSQL("CREATE TABLE SessionLivePolls ( _id INTEGER PRIMARY KEY, session_id TEXT, pid TEXT, question TEXT, type TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, options TEXT, results TEXT, num_users INTEGER, answers TEXT, answers_sent INTEGER DEFAULT(0), time_open TIMESTAMP, time_close TIMESTAMP, active INTEGER DEFAULT(1), group_id INTEGER, chart_type TEXT, pvalue TEXT );");
        db.execSQL("CREATE TABLE GameUserAction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, action_type TEXT, ref TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
        db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
        db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");
        db.execSQL(Meeting.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT DEFAULT NULL, author_id TEXT, date DATETIME, like_count INTEGER, comment_count INTEGER, large_image_url TEXT, small_image_url TEXT, image_path TEXT, anonymous INTEGER, visible INTEGER, message TEXT )");
        db.execSQL("CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY  NOT NULL,synced INTEGER DEFAULT (0) )");
        db.execSQL("CREATE TABLE user_likes (message_uuid TEXT PRIMARY KEY  NOT NULL , value INTEGER, synced INTEGER DEFAULT (0))");
        db.execSQL("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , attendee_uuid TEXT,user_name TEXT, PRIMARY KEY (message_uuid,attendee_uuid))");
        db.execSQL("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT, message TEXT, status TEXT, attendee_id INTEGER, anonymous INTEGER, visible INTEGER, synced INTEGER, date DATETIME)");
        db.execSQL("CREATE TABLE meeting_attendee_links (meeting_serial integer NOT NULL, attendee_serial integer NOT NULL,PRIMARY KEY (attendee_serial,meeting_serial))");
        db.execSQL(MeetingAttendee.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE FootFallTracking ( uuid TEXT PRIMARY KEY, pid TEXT, lat DOUBLE, lng DOUBLE, level INTEGER, rssi INTEGER, beacon_major TEXT, timestamp TIMESTAMP  );");
        db.execSQL("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, message_id text, PRIMARY KEY (hash_tag_id,message_id))");
        db.execSQL("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, hash_tag text UNIQUE)");
        db.execSQL("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, synced INTEGER DEFAULT (0) )");
        db.execSQL(Meeting.CREATE_EXTRA_TABLE_SQL);
        // Same definition as the lazy creation in createOrUpgradeTable and step 34, so the
        // registry exists from the start on new databases.
        db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
    }

    /**
     * Both version numbers are used only in the log message. All user data is lost, including
     * tables registered through createOrUpgradeTable, and their registry rows go too.
     */
    private void recreateDatabase(SQLiteDatabase db, int version, int newVersion) {
        Log.info("UserDatabaseHelper", "Upgrading database from version " + version + " to " + newVersion + ", which will destroy all old data");
        dropAllTables(db);
        createTables(db);
    }

    /**
     * Continues the thresholds of applyColumnUpgrades from 20 to 34. Example: oldVersion 29 runs
     * the blocks for 30, 32, 33 and 34 and skips the rest.
     */
    private void applyUpgradesSince(SQLiteDatabase db, int version) {
        applyColumnUpgrades(db, version);
        if (version < 20) {
            execSqlSafely(db, "ALTER TABLE AttendeeFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }
        if (version < 21) {
            execSqlSafely(db, "CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
            execSqlSafely(db, "CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");
            execSqlSafely(db, "CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
        }
        if (version < 22) {
            // The column name synchronisedext matches the VenueFavorites definition in
            // createTables.
            execSqlSafely(db, "ALTER TABLE VenueFavorites ADD COLUMN synchronisedext INTEGER DEFAULT(0)");
            execSqlSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN type TEXT");
            // For databases below 28, the Meeting table created here is dropped and recreated
            // again at step 28.
            execSqlSafely(db, Meeting.CREATE_TABLE_SQL);
            execSqlSafely(db, MeetingAttendee.CREATE_TABLE_SQL);
            execSqlSafely(db, "CREATE TABLE meeting_attendee_links (meeting_serial integer NOT NULL, attendee_serial integer NOT NULL,PRIMARY KEY (attendee_serial,meeting_serial))");
        }
        if (version < 23) {
            execSqlSafely(db, "CREATE TABLE FootFallTracking ( uuid TEXT PRIMARY KEY, pid TEXT, lat DOUBLE, lng DOUBLE, level INTEGER, rssi INTEGER, beacon_major TEXT, timestamp TIMESTAMP  );");
        }
        if (version < 24) {
            createSocialTables(db);
        }
        if (version < 28) {
            // Plain execSQL rather than execSqlSafely, so a failure here throws out of onUpgrade.
            // Dropping first discards any stored meetings before the table is recreated from
            // Meeting.CREATE_TABLE_SQL.
            db.execSQL("DROP TABLE IF EXISTS " + Meeting.TABLE_NAME);
            db.execSQL(Meeting.CREATE_TABLE_SQL);
        }
        if (version < 30) {
            // Databases below 30 also pass step 32, so the extra table is created here and then
            // dropped and created again there.
            execSqlSafely(db, Meeting.CREATE_EXTRA_TABLE_SQL);
        }
        if (version < 32) {
            db.execSQL("DROP TABLE IF EXISTS meeting_extra");
            execSqlSafely(db, Meeting.CREATE_EXTRA_TABLE_SQL);
        }
        if (version < 33) {
            // createSocialTables already includes parent_uuid, so for databases below 24 this
            // ALTER fails and is only logged. It takes effect only for databases between 24 and
            // 32.
            execSqlSafely(db, "ALTER TABLE social_messages ADD COLUMN parent_uuid TEXT DEFAULT(NULL)");
        }
        if (version < 34) {
            execSqlSafely(db, "CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
        }
    }

    /**
     * Catches only SQLException, logging it and returning so that the caller's next step still
     * runs; any other exception propagates.
     */
    private void execSqlSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.error("UserDatabaseHelper", "updateDB", e);
        }
    }

    /**
     * Requests the distinct tbl_name values from sqlite_master. Index and trigger entries carry
     * their table's name there, so DISTINCT keeps each table to a single DROP.
     */
    private void dropAllTables(SQLiteDatabase db) {
        SqlQuery.Builder builder = new SqlQuery.Builder();
        builder.setDistinct(true);
        builder.setColumns(new String[]{"tbl_name"});
        builder.setTable("sqlite_master");
        SqlQuery q = builder.build();
        // The cursor is opened before the transaction begins and is closed in the finally block
        // after it ends.
        Cursor c = db.rawQuery(q.getSql(), q.getArgs());
        db.beginTransaction();
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                // Internal tables such as sqlite_sequence cannot be dropped.
                if (!name.startsWith("sqlite_")) {
                    // IF EXISTS makes the drop a no-op for a name that no longer exists.
                    db.execSQL("DROP TABLE IF EXISTS " + name);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            // Commits only if setTransactionSuccessful was reached; after an SQLException, every
            // drop done so far is rolled back.
            db.endTransaction();
            DatabaseUtil.closeQuietly(c);
        }
    }
}
