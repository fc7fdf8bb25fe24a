/*
 * Tracks when auxiliary attendee data for one serial was last synced, using the attendee_sync_time
 * table in the user-data database. The constructor reads the stored time and row id. isFresh
 * compares that time plus the configured lifetime with the clock. save writes the current time
 * back, replacing the found row when there is one.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.userData.UserData;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeSyncTime {

    /**
     * Column positions of sync_time and id in the projection passed to query.
     */
    private int syncTimeIndex = 0;
    private int idIndex = 1;

    /**
     * Both stay -1 when serialRef is "-1" or no row exists, and save then leaves id out.
     */
    private int rowId = -1;
    private String serialRef = "-1";

    private long syncTime = -1;

    public AttendeeSyncTime(String serialRef) {
        if (!"-1".equals(serialRef)) {
            this.serialRef = serialRef;

            Cursor cursor = this.getDatabase().query("attendee_sync_time",
                    new String[]{"sync_time", "id"},
                    "serial_ref = ?",
                    new String[]{this.serialRef},
                    null, null, null);

            if (cursor.moveToNext()) {
                syncTime = cursor.getLong(syncTimeIndex);
                rowId = cursor.getInt(idIndex);
            }
            cursor.close();
        }
    }

    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    public boolean isFresh() {
        boolean isFresh = false;
        long lifetime = CONFIG.auxAttendeesLifetime();
        // Example: synced at time T with a lifetime of 3600000 ms, the data stays fresh until T +
        // 3600000.
        if (syncTime + lifetime > System.currentTimeMillis()) {
            isFresh = true;
        }
        return isFresh;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("sync_time", System.currentTimeMillis());
        // Passing the known id with CONFLICT_REPLACE overwrites that row. Without an id the
        // database assigns one on insert.
        if (rowId > -1) {
            values.put("id", rowId);
        }
        values.put("serial_ref", serialRef);
        this.getDatabase().insertWithOnConflict(
                "attendee_sync_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

}
