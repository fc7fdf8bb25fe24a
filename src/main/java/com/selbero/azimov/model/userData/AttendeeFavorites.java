/*
 * Keeps attendee favourite state in the AttendeeFavorites table, one scope per pid taken from
 * Model.getDbName(). The readers report a row's active value, and the writers store it. Adding
 * goes through FavoriteManager. Removal and setActiveState update the existing row directly: each
 * stamps a UTC timestamp and clears both synchronised and synchronised_ext. That makes the change
 * show up in both unsynchronised cursors until markAttendeesSynchronised sets synchronised back to
 * 1. migrateSerialColumn prepares older tables that only have attendee_id.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.favorite.FavoriteManager;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeFavorites extends UserDataBase {

    public static String getActiveAttendeeSerialsQuery() {
        return UserData.getJoinedValues("AttendeeFavorites", "serial", "pid", "active");
    }

    /**
     * Returns an open cursor with the columns _id, serial, timestamp and active, which the caller
     * must close.
     */
    public static Cursor getUnsynchronisedAttendees() {
        Cursor c = getDatabase().query(
                "AttendeeFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0",
                new String[]{Model.getDbName()},
                null, null, null);

        return c;
    }
    
    /**
     * Same as getUnsynchronisedAttendees but filtered on synchronised_ext, which
     * markAttendeesSynchronised never sets.
     */
    public static Cursor getUnsynchronisedExternalAttendees() {
        Cursor c = getDatabase().query(
                "AttendeeFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised_ext=0", 
                new String[]{Model.getDbName()}, 
                null, null, null);

        return c;
    }

    public static int getStoredState(Context ctx, long serial) {
        Cursor c = getDatabase(ctx).query("AttendeeFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ?",
                new String[]{Long.toString(serial), Model.getDbName()},
                null, null, null);

        // -1 marks "no row", while 0 is a stored removal, because this query does not filter on
        // active. If several rows match, the last one read wins.
        int active = -1;
        if (c!=null) {
            while(c.moveToNext()) {
                active = c.getInt(0);
            }
            c.close();
        }

        return active;
    }

    public static boolean isFavorite(Context ctx, long serial) {
        Cursor c = getDatabase(ctx).query("AttendeeFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), Model.getDbName()},
                null, null, null);

        boolean today = c.moveToFirst();
        c.close();

        return today;
    }

    /**
     * Returns the count of columns
     */
    public int countColumns() {
        // Splitting an empty string still yields one empty element, hence the check. A result such
        // as "5,9" gives 2.
        String[] t = getActiveAttendeeSerialsQuery().split(",");
        if (TextUtils.isEmpty(t[0]))
            return 0;
        else
            return t.length;
    }

    /**
     * Returns the state of the attendee, or 0 for not found.
     *
     * @param attendeeSerial
     */
    public static int getActiveState(long attendeeSerial) {
        Cursor c = null;
        try {
            // Rows with active 0 are excluded, so 0 means either no row or a removed favourite. If
            // several rows match, the first one is used.
            c = getDatabase().query("AttendeeFavorites",
                    new String[]{"active"},
                    "serial = ? AND pid = ? AND active <> 0",
                    new String[]{Long.toString(attendeeSerial), Model.getDbName()}, null, null, null);

            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } finally {
            // The finally block closes the cursor even after the early returns above.
            if (c != null) {
                c.close();
            }
        }
    }

    public static void addFavorite(Attendee attendee) {
        // Stars the attendee with rank 0, active 1 and no note.
        saveFavorite(attendee, 0, 1, null);
    }
    
    private static void saveFavoriteBySerial(long attendee, int rank, int active, String note, int mode) {
        // FavoriteManager performs the actual write. saveFavorite always passes mode 1.
        new FavoriteManager().updateAttendeeFavorite(attendee, rank, active, note, mode);
    }
    
    /**
     * Mark an attendee as starred
     * @param attendee
     * @deprecated use FavoriteManager
     */
    @Deprecated
    public static void saveFavorite(Attendee attendee, int checkedInAt, int active, String note) {
        saveFavoriteBySerial(attendee.getSerial(), checkedInAt, active, note, 1);
    }

    public static void removeFavoriteBySerial(long attendeeSerial) {
        // This is a soft delete: the row stays with active 0, and both sync flags are reset so the
        // removal gets synchronised. It is an update only, so it creates no row when none exists.
        ContentValues attendeeSet = new ContentValues();
        attendeeSet.put("synchronised", 0);
        attendeeSet.put("synchronised_ext", 0);
        attendeeSet.put("active", 0);
        attendeeSet.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        
        getDatabase().update("AttendeeFavorites", 
                   attendeeSet, 
                   "serial = ? AND pid = ?", 
                   new String[]{String.valueOf(attendeeSerial), Model.getDbName()});
    }
    

    public static void removeFavorite(Attendee attendee) {
        removeFavoriteBySerial(attendee.getSerial());
    }

    /**
     * Move the current attendee star from one state to the next.
     *
     * @param attendee
     * @param currentStar
     */
    public static int toggleStar(Context ctx, Attendee attendee, int currentStar) {
        // The star cycles through 0 to getMaxRank()-1. If that returned 3, the steps would be 1 →
        // 2 (setActiveState), 2 → 0 (removeFavorite) and 0 → 1 (addFavorite).
        currentStar = (currentStar + 1) % RankingFavorite.getMaxRank();

        if (currentStar == 0) {
            AttendeeFavorites.removeFavorite(attendee);
        } else if (currentStar == 1) {
            AttendeeFavorites.addFavorite(attendee);
        } else {
            AttendeeFavorites.setActiveState(attendee, currentStar);
        }
        return currentStar;
    }

    /**
     * Update the attendee to have a state
     *
     * @param activeStatus
     */
    public static void setActiveState(Attendee attendee, int activeStatus) {
        ContentValues attendeeSet = new ContentValues();
        attendeeSet.put("synchronised", 0);
        attendeeSet.put("synchronised_ext", 0);
        attendeeSet.put("active", activeStatus);
        attendeeSet.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

        // Like removal, this only updates an existing row, so an attendee that was never added
        // stays absent.
        getDatabase().update("AttendeeFavorites", attendeeSet, "serial = ? AND pid = ?", new String[]{String.valueOf(attendee.getSerial()), Model.getDbName()});
    }

    /**
     * Marks the favorite rows as synchronised
     *
     * @param ids
     */
    public static void markAttendeesSynchronised(Collection<Integer> ids) {
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);
        // The ids are joined into an IN list. Only the synchronised flag is set, so
        // synchronised_ext stays 0 for the external pass.
        getDatabase().update("AttendeeFavorites", cv, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{Model.getDbName()});
    }

    public static void migrateSerialColumn(SQLiteDatabase db) {
        // This runs only on tables that still have attendee_id and lack serial, so a second run
        // does nothing. The column must be added before the copy.
        if (UserData.columnExists(db, "AttendeeFavorites", "attendee_id")) {
            if (!UserData.columnExists(db, "AttendeeFavorites", "serial")) {
                UserData.executeSql(db, "ALTER TABLE AttendeeFavorites ADD COLUMN serial");
                UserData.executeSql(db, "UPDATE AttendeeFavorites SET serial = attendee_id");
            }
        }
    }

}
