/*
 * Stores tips in a local SQLite table through one shared instance, turning each Tip into row
 * values on write and back into a Tip on read. A tip is first inserted as QUEUED and is later
 * moved by its local row id to IN_PROGRESS, SUCCEEDED or FAILED. Each upload callback pushes a tip
 * to a subject inherited from UploadTable. Server copies can be merged in bulk, matched by server
 * tip id. init must run before getInstance, and the schema is rebuilt, discarding all rows, on a
 * database upgrade or a call to reset.
 */
package com.dorralio.livesafesdk.tip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.common.UploadTable;
import com.dorralio.livesafesdk.location.LatLng;
import com.dorralio.livesafesdk.utils.Validate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the local persistence for {@link com.dorralio.livesafesdk.tip.Tip} tasks.
 */
public final class TipTable extends UploadTable<Tip> {

    // Database table
    private static final String TABLE_NAME = "tipTable";

    /**
     * Column names shared by the create statement, the writers and the cursor reads; the type is
     * stored as its value plus its name and icons, but reading resolves the type from the value
     * alone.
     */
    private static final String TIP_ID_COLUMN = "tipId";
    private static final String ORG_ID_COLUMN = "orgId";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String LATITUDE_COLUMN = "latitude";
    private static final String LONGITUDE_COLUMN = "longitude";
    private static final String UPLOAD_STATUS_COLUMN = "uploadStatus";
    private static final String TYPE_COLUMN = "type";
    private static final String TYPE_NAME_COLUMN = "typeName";
    private static final String TYPE_ICON_COLUMN = "typeIcon";
    private static final String TYPE_MAP_ICON_COLUMN = "typeMapIcon";
    private static final String DATE_CREATED_COLUMN = "dateCreated";
    private static final String IS_ANONYMOUS_COLUMN = "isAnonymous";
    private static final String ID_COLUMN = "_id";
    private static final String MEDIA_FILES_COLUMN = "mediaFiles";

    private static final String TAG = TipTable.class.getSimpleName();

    // Database info
    private static final String DATABASE_NAME = "com.dorralio.livesafesdk.tip.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored tip, queued
     * or not, is lost on that upgrade.
     */
    private static final int VERSION = 6;

    /** Singleton table */
    private static TipTable INSTANCE;

    /**
     * Returns an instance of the TipTable.  It fails validation until you
     * call {@link TipTable#init(android.content.Context)}
     *
     * @return an instance of the TipTable
     */
    static TipTable getInstance() {
        Validate.notNull(INSTANCE, "TipTable INSTANCE");
        return INSTANCE;
    }

    /**
     * Instantiates and/or returns the singleton instance
     *
     * @param context the current context
     * @return an instance of TipTable
     */
    public static TipTable init(Context context) {
        // Only the first call builds the table, using the application context so the singleton
        // does not hold on to the caller's context; later calls ignore their argument and return
        // the same instance.
        if (INSTANCE == null) {
            INSTANCE = new TipTable(context.getApplicationContext());
        }

        return INSTANCE;
    }

    /** Context the table was created with */
    private Context context;

    private TipTable(Context context) {
        super();

        this.context = context;
        // Opening a writable database here runs DatabaseHelper.onCreate on first use, or onUpgrade
        // after a version change, before any query can reach the table.
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    private Tip buildTip(long rowId, String description, TipType type, boolean isAnonymous, LatLng latlng, int id, List<Media> media,
                         int orgId, long dateCreatedInSeconds) {

        Tip.Builder tipBuilder = new Tip.Builder()
                .setDescription(description)
                .setTipTableId(rowId)
                .setType(type)
                .setAnonymous(isAnonymous)
                .setId(id)
                .setOrgId(orgId)
                .setDateCreatedInSeconds(dateCreatedInSeconds);

        if (media != null) {
            tipBuilder.addMedia(media);
        }

        if (latlng != null) {
            tipBuilder.setLatLng(latlng);
        }

        return tipBuilder.build();
    }

    private Tip cursorToTip(Cursor cursor) {
        LatLng latlng = new LatLng(getDouble(cursor, LATITUDE_COLUMN), getDouble(cursor, LONGITUDE_COLUMN));
        // A coordinate pair of exactly 0,0 is read as no location, so a tip stored at latitude 0
        // and longitude 0 comes back with a null LatLng.
        latlng = (latlng.latitude == 0 && latlng.longitude == 0) ? null : latlng;

        // The type is looked up in TipTypeTable by its stored integer value; the stored name and
        // icon columns play no part when reading.
        TipType tipType = TipTypeTable.init(context).get(getInt(cursor, TYPE_COLUMN));

        String mediaListJson = getString(cursor, MEDIA_FILES_COLUMN);
        List<Media> media = null;
        if (mediaListJson != null) {
            // The TypeToken keeps the generic element type so Gson builds a list of Media; the
            // column is null when the tip was inserted without media, and media then stays null.
            Type type = new TypeToken<List<Media>>(){}.getType();
            media = new Gson().fromJson(mediaListJson, type);
        }

        // The local _id becomes the tip's table id and the tipId column its server id; the
        // creation date is read back as seconds.
        return buildTip(getInt(cursor, ID_COLUMN),
                getString(cursor, DESCRIPTION_COLUMN),
                tipType,
                getBoolean(cursor, IS_ANONYMOUS_COLUMN),
                latlng,
                getInt(cursor, TIP_ID_COLUMN),
                media,
                getInt(cursor, ORG_ID_COLUMN),
                getLong(cursor, DATE_CREATED_COLUMN)
        );
    }

    /** Returns the string to build the table */
    private String getCreateTableSql() {
        // Placeholders and arguments must stay in the same order; a new column needs both, plus a
        // VERSION bump, because onCreate only runs for a new database.
        return String.format(
                "CREATE TABLE %s (" +
                        "%s integer PRIMARY KEY AUTOINCREMENT, " +
                        "%s text, " +             // description
                        "%s integer, " +           // type
                        "%s string, " +           // typeName
                        "%s string, " +           // typeIcon
                        "%s string, " +           // typeMapIcon
                        "%s boolean, " +           // isAnonymous
                        "%s double, " +           // latitude
                        "%s double, " +           // longitude
                        "%s integer, " +           // uploadStatus
                        "%s string, " +           // mediaFiles
                        "%s integer, " +           // tipId
                        "%s integer, " +           // orgId
                        "%s long" +               // dateCreated
                        ");",
                TABLE_NAME,
                ID_COLUMN,
                DESCRIPTION_COLUMN,
                TYPE_COLUMN,
                TYPE_NAME_COLUMN,
                TYPE_ICON_COLUMN,
                TYPE_MAP_ICON_COLUMN,
                IS_ANONYMOUS_COLUMN,
                LATITUDE_COLUMN,
                LONGITUDE_COLUMN,
                UPLOAD_STATUS_COLUMN,
                MEDIA_FILES_COLUMN,
                TIP_ID_COLUMN,
                ORG_ID_COLUMN,
                DATE_CREATED_COLUMN
        );
    }

    private ContentValues tipToContentValues(Tip tip) {
        ContentValues values = new ContentValues();

        values.put(DESCRIPTION_COLUMN, tip.getDescription());
        values.put(IS_ANONYMOUS_COLUMN, tip.isAnonymous());
        values.put(ORG_ID_COLUMN, tip.getOrgId());

        // Without a type the four type columns are left out, so they stay null on insert and
        // unchanged on update.
        if (tip.getType() != null) {
            values.put(TYPE_COLUMN, tip.getType().getValue());
            values.put(TYPE_NAME_COLUMN, tip.getType().getName());
            values.put(TYPE_ICON_COLUMN, tip.getType().getIcon());
            values.put(TYPE_MAP_ICON_COLUMN, tip.getType().getMapIcon());
        }

        // Only a positive server id is written, so a tip that was never uploaded keeps a null
        // tipId column.
        if (tip.getId() > 0) {
            values.put(TIP_ID_COLUMN, tip.getId());
        }

        if (tip.getLatLng() != null) {
            values.put(LATITUDE_COLUMN, tip.getLatLng().latitude);
            values.put(LONGITUDE_COLUMN, tip.getLatLng().longitude);
        }

        return values;
    }

    private void replace(Tip tip) {
        ContentValues values = tipToContentValues(tip);

        // Rows are matched by server tip id; when none match, the tip is inserted, and only then
        // is its creation date added, turned from milliseconds into seconds by integer division,
        // e.g. 90500 ms becomes 90.
        if (database.update(TABLE_NAME, values, String.format("%s = ?", TIP_ID_COLUMN), new String[] {String.valueOf(tip.getId())}) == 0) {
            if (tip.getDateCreated() != null) {
                values.put(DATE_CREATED_COLUMN, tip.getDateCreated().getTime() / 1000);
            }
            database.insert(TABLE_NAME, null, values);
        }
    }

    private boolean updateStatus(long rowId, Tip tip, UploadStatus status) {
        ContentValues values = new ContentValues();
        values.put(UPLOAD_STATUS_COLUMN, status.getValue());

        // On success the tip carries the server's id and creation date into the row; the
        // status-only callbacks pass null and change the status alone.
        if (tip != null) {
            values.put(TIP_ID_COLUMN, tip.getId());
            values.put(DATE_CREATED_COLUMN, tip.getDateCreated().getTime() / 1000);
        }

        String where = String.format("%s = ?", ID_COLUMN);
        String[] args = new String[] { Long.toString(rowId) };

        // True when a row with that local _id was updated, false when no such row exists.
        return database.update(TABLE_NAME, values, where, args) > 0;
    }

    /**
     * Inserts or replaces a list of {@link Tip} objects.
     *
     * @param tips the list of tips to insert
     */
    boolean bulkReplace(List<Tip> tips) {
        try {
            // All replacements share one transaction; an exception from any of them skips
            // setTransactionSuccessful, so endTransaction rolls back the whole batch and the
            // method returns false.
            database.beginTransaction();

            try {
                for (Tip tip : tips) {
                    replace(tip);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    Tip get(long rowId) {
        String[] args = { Long.toString(rowId) };
        Cursor cursor = database.query(TABLE_NAME, null, "_id = ?", args, null, null, null, null);

        try {
            // An unknown id gives zero rows and so null; the _id primary key rules out more than
            // one.
            if (cursor.getCount() != 1) {
                return null;
            } else {
                cursor.moveToFirst();
                return cursorToTip(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a list of all {@link Tip} objects that have
     * a server ID, newest first.
     *
     * @return A list of all {@link Tip} objects that have
     * a server ID.
     */
    List<Tip> getAll() {
        List<Tip> tips = new ArrayList<>();
        // Rows come newest first by stored creation seconds; the server-id filter is applied while
        // walking the cursor, so every row is read.
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, String.format("%s DESC", DATE_CREATED_COLUMN));

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if (getInt(cursor, TIP_ID_COLUMN) > 0) {
                    tips.add(cursorToTip(cursor));
                }

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return tips;
    }

    long insert(Tip tip) {
        Validate.notNull(tip, "tip");

        ContentValues values = tipToContentValues(tip);
        // Each new row starts QUEUED, whatever state the tip object is in.
        values.put(UPLOAD_STATUS_COLUMN, UploadStatus.QUEUED.getValue());

        // An empty media list is stored like no media, so the reread tip has null media, not an
        // empty list.
        if (tip.getMedia() != null && !tip.getMedia().isEmpty()) {
            values.put(MEDIA_FILES_COLUMN, new Gson().toJson(tip.getMedia()));
        }

        // The new local _id, or -1 when SQLite rejects the insert, is what the upload service
        // later receives in its intent.
        long rowId = database.insert(TABLE_NAME, null, values);

        String log = "";

        if (rowId == -1) {
            log = "error inserting tip: " + tip.toString();
        }
        else {
            log = "inserted tip: " + tip.toString();
        }

        return rowId;
    }

    void onUploadFail(Tip tip, long rowId) {
        String log = "";

        // Emits the tip that was passed in rather than rereading the row.
        if (updateStatus(rowId, null, UploadStatus.FAILED)) {
            log = "set tip to FAILED: " + rowId;
        }
        else {
            log = "could not set tip to FAILED: " + rowId;
        }

        uploadFailSubject.onNext(tip);
    }

    void onUploadStart(long rowId) {
        String log = "";

        if (updateStatus(rowId, null, UploadStatus.IN_PROGRESS)) {
            log = "set tip to IN_PROGRESS: " + rowId;
        }
        else {
            log = "could not set tip to IN_PROGRESS: " + rowId;
        }

        // Rereads the row after the update so subscribers get its stored state; this is null if
        // the row id does not exist.
        uploadStartSubject.onNext(get(rowId));
    }

    void onUploadSuccess(Tip tip, long rowId) {
        String log = "";

        // Storing the tip's server id here makes the row pass getAll's filter from then on, as
        // long as that id is positive.
        if (updateStatus(rowId, tip, UploadStatus.SUCCEEDED)) {
            log = "set tip to SUCCEEDED: " + rowId;
        }
        else {
            log = "could not set tip to SUCCEEDED: " + rowId;
        }

        uploadSuccessSubject.onNext(get(rowId));
    }

    public void reset() {
        // Drops and recreates the table with the same statement onCreate uses, deleting every tip,
        // queued ones included.
        database.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        database.execSQL(getCreateTableSql());
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getCreateTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No rows are migrated: an upgrade from any older version leaves an empty table.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
            db.execSQL(getCreateTableSql());
        }
    }
}
