/*
 * Stores upload records for tip media in one SQLite table. There is a single instance, built by
 * init(Context), which must run before getInstance. Each row holds the file path, upload status,
 * media type, tip id (in the eventId column) and server media id. get, getByMediaId and
 * getByTipIdAndStatus rebuild Media objects from those columns, and insert writes a row and stores
 * the new row id on the Media. The onUpload methods set a row's status to IN_PROGRESS, FAILED or
 * SUCCEEDED and then push the Media to the matching subject that UploadTable provides.
 */
package com.dorralio.livesafesdk.tip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.common.UploadTable;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.ArrayList;

final class MediaTable extends UploadTable<Media> {

    private static final String TAG = "MediaTable";

    private static final String TABLE_NAME = "mediaTable";

    private static final String ID_COLUMN = "_id";
    private static final String FILE_PATH_COLUMN = "filePath";
    private static final String STATUS_COLUMN = "status";
    private static final String EVENT_ID_COLUMN = "eventId";
    private static final String MEDIA_ID_COLUMN = "mediaId";
    /**
     * type and status hold the integer getValue() of MediaType and UploadStatus, which
     * MediaType.from and UploadStatus.from turn back into enum values when rows are read.
     */
    private static final String TYPE_COLUMN = "type";

    private static final String DATABASE_NAME = "com.dorralio.livesafesdk.media.db";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops and
     * recreates the table.
     */
    private static final int VERSION = 1;

    /**
     * Set once by init and returned by getInstance for the rest of the process.
     */
    private static MediaTable INSTANCE;

    private MediaTable(Context context) {
        // getWritableDatabase opens the database file, creating it and running onCreate on the
        // first open.
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    private String getCreateTableSql() {
        // Column order in the DDL is id, filePath, status, type, eventId, mediaId; _id is the
        // autoincrement key that insert returns.
        return String.format("CREATE TABLE %s (%s integer PRIMARY KEY AUTOINCREMENT, %s string, %s integer, %s integer, %s integer, %s integer);", TABLE_NAME, ID_COLUMN, FILE_PATH_COLUMN, STATUS_COLUMN, TYPE_COLUMN, EVENT_ID_COLUMN, MEDIA_ID_COLUMN);
    }

    /**
     * Fails through Validate.notNull when init has not been called yet.
     */
    static MediaTable getInstance() {
        Validate.notNull(INSTANCE, "TipTable INSTANCE");
        return INSTANCE;
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance unchanged.
     */
    static MediaTable init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MediaTable(context);
        }

        return INSTANCE;
    }

    /**
     * Sets the status of the row whose _id equals id. When media is given, _id is also set to
     * media.getRowId(). Returns true if at least one row changed.
     */
    private boolean updateStatus(long id, Media media, UploadStatus status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(STATUS_COLUMN, status.getValue());
        if (media != null) {
            contentValues.put(ID_COLUMN, media.getRowId());
        }
        final String filter = String.format("%s = ?", ID_COLUMN);
        final String[] filterValues = {Long.toString(id)};

        return database.update(TABLE_NAME, contentValues, filter, filterValues) > 0;
    }

    int delete(long id) {
        final String[] tableColumns = {ID_COLUMN, FILE_PATH_COLUMN, STATUS_COLUMN, TYPE_COLUMN, EVENT_ID_COLUMN, MEDIA_ID_COLUMN};
        final String[] filterValues = {Long.toString(id)};
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return database.delete(TABLE_NAME, "_id = ?", filterValues);
    }

    /**
     * Reads exactly one row by _id and throws IllegalStateException for zero or several matches;
     * the cursor is closed in every case.
     */
    Media get(long id) {
        final String[] tableColumns = {ID_COLUMN, FILE_PATH_COLUMN, STATUS_COLUMN, TYPE_COLUMN, EVENT_ID_COLUMN, MEDIA_ID_COLUMN};
        final String[] filterValues = {Long.toString(id)};
        Cursor cursor = database.query(TABLE_NAME, tableColumns, "_id = ?", filterValues, null, null, null, null);
        try {
            if (cursor.getCount() != 1) {
                throw new IllegalStateException("invalid row id: " + id);
            }

            cursor.moveToFirst();
            return new Media(getInt(cursor, MEDIA_ID_COLUMN), getInt(cursor, EVENT_ID_COLUMN), getString(cursor, FILE_PATH_COLUMN), Media.MediaType.from(getInt(cursor, TYPE_COLUMN)), UploadStatus.from(getInt(cursor, STATUS_COLUMN)));
        } finally {
            cursor.close();
        }
    }

    Media getByMediaId(int mediaId) {
        final String[] tableColumns = {ID_COLUMN, FILE_PATH_COLUMN, STATUS_COLUMN, TYPE_COLUMN, EVENT_ID_COLUMN, MEDIA_ID_COLUMN};
        // The int id is bound as its decimal string, the same way as the long row ids, and again
        // exactly one match is required.
        final String[] filterValues = {Long.toString(mediaId)};
        Cursor cursor = database.query(TABLE_NAME, tableColumns, "mediaId = ?", filterValues, null, null, null, null);
        try {
            if (cursor.getCount() != 1) {
                throw new IllegalStateException("invalid mediaid: " + mediaId);
            }

            cursor.moveToFirst();
            return new Media(getInt(cursor, MEDIA_ID_COLUMN), getInt(cursor, EVENT_ID_COLUMN), getString(cursor, FILE_PATH_COLUMN), Media.MediaType.from(getInt(cursor, TYPE_COLUMN)), UploadStatus.from(getInt(cursor, STATUS_COLUMN)));
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every media of one tip in the given status. On no match, moveToFirst leaves the
     * cursor after the last row, so the loop is skipped and an empty list comes back.
     */
    ArrayList<Media> getByTipIdAndStatus(int tipId, UploadStatus uploadStatus) {
        final String[] tableColumns = {ID_COLUMN, FILE_PATH_COLUMN, STATUS_COLUMN, TYPE_COLUMN, EVENT_ID_COLUMN, MEDIA_ID_COLUMN};
        final String[] filterValues = {Integer.toString(tipId), Integer.toString(uploadStatus.getValue())};
        Cursor cursor = database.query(TABLE_NAME, tableColumns, "eventId = ? AND status = ?", filterValues, null, null, null, null);
        cursor.moveToFirst();

        ArrayList<Media> media = new ArrayList<>();
        try {
            while (!cursor.isAfterLast()) {
                media.add(new Media(getInt(cursor, MEDIA_ID_COLUMN), getInt(cursor, EVENT_ID_COLUMN), getString(cursor, FILE_PATH_COLUMN), Media.MediaType.from(getInt(cursor, TYPE_COLUMN)), UploadStatus.from(getInt(cursor, STATUS_COLUMN))));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return media;

    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and that value is stored on the Media as its
     * row id too, so callers can check either.
     */
    long insert(Media media) {
        Validate.notNull(media, "media");

        ContentValues value = new ContentValues();
        value.put(FILE_PATH_COLUMN, media.getFilePath());
        value.put(STATUS_COLUMN, media.getStatus().getValue());
        value.put(TYPE_COLUMN, media.getMediaType().getValue());
        value.put(EVENT_ID_COLUMN, media.getTipId());
        value.put(MEDIA_ID_COLUMN, media.getMediaId());

        long id = database.insert(TABLE_NAME, null, value);
        media.setRowId(id);
        if (id == -1) {
            String.format("error inserting media: %s", media.toString());
        } else {
            String.format("inserted media: %s", media.toString());
        }

        return id;
    }

    /**
     * Passes null as media, so only the status changes. The Media given by the caller is emitted
     * as it is, without re-reading the row.
     */
    void onUploadFail(Media media, long rowId) {
        if (updateStatus(rowId, null, UploadStatus.FAILED)) {
            String.format("set media to FAILED: %s", rowId);
        } else {
            String.format("could not set tip to FAILED: %s", rowId);
        }

        uploadFailSubject.onNext(media);
    }

    /**
     * After updating, the row is read back with get, which throws if rowId does not match exactly
     * one row.
     */
    void onUploadStart(long rowId) {
        if (updateStatus(rowId, null, UploadStatus.IN_PROGRESS)) {
            String.format("set media to IN_PROGRESS: %s", rowId);
        } else {
            String.format("could not set tip to IN_PROGRESS: %s", rowId);
        }

        uploadStartSubject.onNext(get(rowId));
    }

    /**
     * Passing result also writes result.getRowId() into _id, and the row is then read back by
     * rowId before it is emitted.
     */
    void onUploadSuccess(Media result, long rowId) {
        if (updateStatus(rowId, result, UploadStatus.SUCCEEDED)) {
            String.format("set media to SUCCEEDED: %s", rowId);
        } else {
            String.format("could not set tip to SUCCEEDED: %s", rowId);
        }

        uploadSuccessSubject.onNext(get(rowId));
    }

    /**
     * Opens the database file and creates the table on first use. Any version change is handled by
     * dropping and rebuilding the table.
     */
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
            // The drop discards all stored upload records before the table is created again.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
            db.execSQL(getCreateTableSql());
        }
    }

    /**
     * Records the server-side media id on the row with this _id; returns true if a row was
     * changed.
     */
    public boolean updateMediaId(long id, int mediaId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEDIA_ID_COLUMN, mediaId);
        final String filter = String.format("%s = ?", ID_COLUMN);
        final String[] filterValues = {Long.toString(id)};

        return database.update(TABLE_NAME, contentValues, filter, filterValues) > 0;
    }
}
