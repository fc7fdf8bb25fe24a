/*
 * Singleton cache of pid rows in the "pid" table, filled from Pid objects and read back as cursors
 * for lists, search, sorting and nearby lookups. savePids replaces one featured group per call
 * inside a transaction. It updates the rows that findPidRowId finds, inserts the rest and deletes
 * the rows of that group it did not touch. Most queries group by pid, so a pid stored in both
 * featured groups appears once. Several queries filter time_stop against a day window read from
 * CONFIG. The access-timestamp methods feed queryRecentlyAccessed, and SORT supplies the column
 * names passed as sortCol.
 */
package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.util.Log;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CachePidTable {

    /**
     * Sentinel meaning "no row", returned by findPidRowId on a miss; SQLite's insert also returns
     * -1 on failure, so a failed insert is treated the same way.
     */
    private static int noId = -1;

    /**
     * Projection for most queries; getStringFromPid can read only these columns. "category" is
     * written by savePids but is not listed here.
     */
    private static String[] columns = {
            "_id",
            "pid",
            "title",
            "time_start",
            "time_stop",
            "start_date_tz",
            "end_date_tz",
            "tz",
            "city",
            "country",
            "gps_lat",
            "gps_lng",
            "picture_url",
            "picture_thumb",
            "background_image_url",
            "description",
            "website",
            "venue",
            "active",
            "search",
            "original_id",
            "original_code",
            "registration_link",
            "store_link",
            "password_reset_page_url",
            "auth_url",
            "auth_token",
            "login_required",
            "extra",
            "magic_link_enabled",
            "access_timestamp",
            "featured"};
    private static CachePidTable instance;
    private SQLiteDatabase database;

    private CachePidTable(Context context) {

        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        database = storage.getDatabase();

    }


    public synchronized static CachePidTable getInstance(Context context) {
        if (instance == null) {
            instance = new CachePidTable(context);
        }

        return instance;
    }


    /**
     * isFeatured selects the group (0 or 1) being replaced; rows of the other group are never
     * touched, so the same pid can hold one row in each.
     */
    public synchronized void savePids(ArrayList<Pid> pids, int isFeatured) {

        String rowIdsUpdated = "";

        this.database.beginTransaction();
        try {
            for (Pid pid : pids) {

                ContentValues values = new ContentValues();
                values.put("title", pid.getTitle());
                values.put("time_start", pid.getTimeStart());
                values.put("time_stop", pid.getTimeStop());
                values.put("start_date_tz", pid.getStartDateTz());
                values.put("end_date_tz", pid.getEndDateTz());
                values.put("tz", pid.getTz());
                values.put("city", pid.getCity());
                values.put("country", pid.getCountry());
                values.put("gps_lat", pid.getGpsLat());
                values.put("gps_lng", pid.getGpsLng());
                values.put("picture_url", pid.getPictureUrl());
                values.put("picture_thumb", pid.getPictureThumb());
                values.put("background_image_url", pid.getBackgroundImageUrl());
                values.put("description", pid.getDescription());
                values.put("website", pid.getWebsite());
                values.put("venue", pid.getVenue());
                values.put("active", pid.getActive());
                values.put("original_id", pid.getOriginalId());
                values.put("original_code", pid.getOriginalCode());
                values.put("registration_link", pid.getRegistrationLink());
                values.put("store_link", pid.getStoreLink());
                values.put("category", pid.getCategory());
                values.put("password_reset_page_url", pid.getPasswordResetPageUrl());
                values.put("auth_url", pid.getAuthUrl());
                values.put("auth_token", pid.getAuthToken());
                values.put("login_required", pid.isLoginRequired() ? 1 : 0);
                values.put("extra", pid.getExtra());
                values.put("magic_link_enabled", (pid.getMagicLinkEnabled()) ? 1 : 0);

                // Update the row if this pid already exists, otherwise insert it
                long rowId = findPidRowId(pid.getId(), isFeatured);


                if (noId != rowId) {
                    // Pid already exists, update instead
                    this.database.update(
                            "pid",
                            values,
                            "pid=? AND featured =?", new String[]{pid.getId(),
                                    String.valueOf(isFeatured)});
                } else {
                    // Does not exist, insert
                    values.put("pid", pid.getId());
                    // pid and featured are set only on insert, because the update already matches
                    // rows by both.
                    values.put("featured", isFeatured);
                    rowId = this.database.insert("pid", null, values);
                }

                // Book keeping for delete
                if (noId != rowId) {
                    // Example: touching rows 4 then 9 gives "4,9" for the NOT IN list below. An
                    // empty pids list leaves the list empty, and SQLite's NOT IN () is then true
                    // for every row, so the whole group is deleted.
                    rowIdsUpdated = TextUtils.isEmpty(rowIdsUpdated) ? String.valueOf(
                            rowId) : rowIdsUpdated + "," + String.valueOf(rowId);
                }
            }

            // Delete all rows that were not modified or inserted by new content
            this.database.delete("pid",
                    "featured = ? AND _id NOT IN (" + rowIdsUpdated + ")",
                    new String[]{String.valueOf(isFeatured)});

            // Reached only when every update, insert and the delete succeeded. On SQLException the
            // error is logged, endTransaction rolls the group back to its earlier state and the
            // caller is not told.
            this.database.setTransactionSuccessful();
        } catch (net.sqlcipher.SQLException e) {
            // Catch exceptions but let caller methods handle changes
            Log.logTaggedMessage("CachePidTable", e.getMessage());
        } finally {
            this.database.endTransaction();
        }


    }

    /**
     * Keeps rows whose time_stop is more than daysInPast days before now. The previous-section
     * setting forces the window to 1 day, and a value of 0 or less drops the filter. Example: 3
     * gives "time_stop < DATETIME('NOW', '-3 DAYS')". Sort direction on time_start comes from
     * CONFIG.
     */
    public synchronized Cursor queryUpcomingPids() {
        String selection = "";
        String sort = CONFIG.multieventSortPreviousAllCategoriesDesc() ? " DESC" : " ASC";
        int daysInPast = CONFIG.multieventMainShowXDaysInPast();
        if (CONFIG.multieventMainShowPreviousSection()) {
            daysInPast = 1;
        }
        if (daysInPast > 0) {
            selection = "time_stop < DATETIME('NOW', '-" + daysInPast + " DAYS') ";
        }
        return database.query("pid", columns, selection, null, "pid", null, "time_start" + sort);
    }

    /**
     * True when any row for the pid has featured=1; a query error is logged and reported as false.
     */
    public boolean isFeatured(String pid) {
        boolean featured = false;
        try (Cursor c = database.query("pid", columns, "pid=? AND featured =1 ", new String[]{pid}, null, null,
                null)) {
            featured = c.moveToFirst();

        } catch ( Exception e) {
            Log.logMessage("CachePidTable.isFeatured", e.getMessage());
        }
        return featured;
    }

    /**
     * True when any row for the pid has login_required=1; on a query error the result is false.
     */
    public boolean isLoginRequired(String pid) {
        boolean loginReuired = false;
        try (Cursor c = database.query("pid", columns, "pid=? AND login_required =1 ", new String[]{pid}, null, null,
                null)) {
            loginReuired = c.moveToFirst();

        } catch ( Exception e) {
            Log.logMessage("CachePidTable.isLoginRequired", e.getMessage());
        }
        return loginReuired;
    }

    /**
     * A value of 0 removes the pid from queryRecentlyAccessed, which keeps only access_timestamp >
     * 0.
     */
    public synchronized void clearAccessTimestamp(String pid) {
        database.execSQL("update pid set access_timestamp = 0 where pid = ?", new String[]{pid});
    }

    public synchronized void updateAccessTimestamp(String pid) {
        database.execSQL("update pid set access_timestamp = CURRENT_TIMESTAMP where pid = ?", new String[]{pid});
    }


    /**
     * A categoryId of -1 means every category. Only rows whose time_stop is after SQLite's current
     * UTC timestamp are kept. sortCol goes into ORDER BY verbatim, e.g. "title" from SORT.NAME.
     */
    public synchronized Cursor queryUpcomingByCategory(int categoryId, String sortCol) {
        if (categoryId == -1) {
            return database
                    .query(true, "pid",
                            columns,
                            "time_stop > CURRENT_TIMESTAMP ", null, "pid",
                            null, sortCol, null);
        } else {
            return database.query(true, "pid", columns, "category=?  AND time_stop > CURRENT_TIMESTAMP ",
                    new String[]{String.valueOf(categoryId)}, "pid", null, sortCol, null);
        }
    }

    /**
     * A window of 0 or less returns every pid. Otherwise it keeps rows that ended within the last
     * daysInPast days or later, ordered by title.
     */
    public synchronized Cursor queryByTitle(Context context) {
        String selection = "";
        int daysInPast = CONFIG.multieventMainShowXDaysInPast();
        if (daysInPast > 0) {
            selection = " " + " time_stop > DATETIME('NOW', '-" + daysInPast + " DAYS')";
        }
        return database.query("pid", columns, selection, new String[]{}, "pid", null, "title");
    }

    /**
     * Distinct rows with a nonzero access time, newest first, using the values set by
     * updateAccessTimestamp.
     */
    public synchronized Cursor queryRecentlyAccessed() {
        return database.query(true, "pid", columns, "access_timestamp> 0", null, "pid", null,
                "access_timestamp DESC ", null);
    }


    /**
     * Rows that have already ended, ordered descending and case-insensitively; sortCol "title"
     * becomes "title COLLATE NOCASE DESC". A categoryId of -1 means every category.
     */
    public synchronized Cursor queryPastByCategory(int categoryId, String sortCol) {
        if (categoryId == -1) {
            return database.query(true, "pid", columns,
                    "time_stop < CURRENT_TIMESTAMP ",
                    null, "pid", null, sortCol
                            + " COLLATE NOCASE DESC", null);
        } else {
            return database.query(true, "pid", columns,
                    "category=?  AND time_stop < CURRENT_TIMESTAMP ",
                    new String[]{String.valueOf(categoryId)}, "pid", null, sortCol
                            + " COLLATE NOCASE DESC", null);
        }
    }

    public String getRegistrationLink(String pid) {
        return getStringFromPid(pid, "registration_link");
    }

    /**
     * Returns the named column from the first row for the pid. The result is null when no row
     * matches, or when the column is not in columns, since getColumnIndexOrThrow's
     * IllegalArgumentException is caught.
     */
    public String getStringFromPid(String pid, String columnName) {
        String val = null;
        try (Cursor c = database.query("pid", columns, "pid=?", new String[]{pid}, null, null,
                null)) {
            if (c.moveToFirst()) {
                val = c.getString(c.getColumnIndexOrThrow(columnName));
            }

        } catch ( IllegalArgumentException e) {
            Log.logMessage("CachePidTable.getStringFromPid", e.getMessage());
        }
        return val;
    }

    public String getOriginalId(String pid) {
        return getStringFromPid(pid, "original_id");
    }

    /**
     * origIds is inserted verbatim, so it must already be a bracketed SQL list such as "(12,15)".
     * Rows are kept when today's DATE('now') sorts after time_stop as text.
     */
    public synchronized Cursor queryPastByOriginalIds(String origIds, String sortCol) {
        return database.query(true, "pid", columns,
                "original_id IN " + origIds + " AND DATE('now') > time_stop",
                null, "pid", null, sortCol, null);
    }

    /**
     * Returns the _id of the first row matching both pid and featured flag, or noId on a miss or
     * query error; the cursor is closed in every case.
     */
    private long findPidRowId(final String pid, int isFeatured) {
        long rowId = noId;

        Cursor table_cursor = null;
        try {
            String[] returnColumns = {"_id"};
            table_cursor = database.query("pid", returnColumns, "pid=? AND featured=?", new String[]{pid, String.valueOf(isFeatured)}, null, null, null);
            if (table_cursor.moveToFirst()) {
                rowId = table_cursor.getLong(0);
            }
        } catch (net.sqlcipher.SQLException e) {
            Log.logTaggedMessage("CachePidTable", e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(table_cursor);
        }
        return rowId;
    }

    /**
     * The trimmed query is matched as a substring of title or city, e.g. "berlin" becomes
     * "%berlin%". A blank query uses "0=1", so nothing matches. With a day window, rows are also
     * kept when their original_id is in the cached my-events list (default "()"). GROUP BY pid is
     * appended inside the selection string only in that case. Results are distinct and ordered by
     * time_start.
     */
    public SqlCursorLoader searchPids(final Context context, final String query) {
        String sel = "";
        String[] selArgs = null;
        String trim = query.trim();
        if (!TextUtils.isEmpty(trim)) {
            selArgs = new String[]{"%" + trim + "%", "%" + trim + "%"};
            sel = "( title LIKE ? OR city LIKE ? )";
        } else {
            sel = "0=1";
        }
        int daysInPast = CONFIG.multieventMainShowXDaysInPast();
        if (daysInPast > 0) {
            String myEvents = PrefsGlobal.getInstance().getString("PREF_CACHE_MY_EVENTS", "()");
            sel += " AND (time_stop > DATETIME('NOW', '-" + daysInPast + " DAYS') OR original_id IN " + myEvents + ") GROUP BY pid";
        }

        return new SqlCursorLoader(context, database, true, "pid", columns, sel, selArgs, "time_start", null);
    }

    /**
     * The time window applies only when isFeatured is not 1, so group 1 is returned regardless of
     * time_stop. The previous-section setting forces a 1-day window.
     */
    public synchronized Cursor queryByFeatured(Context context, int isFeatured) {
        String selection = "featured=?";
        int daysInPast = CONFIG.multieventMainShowXDaysInPast();
        if (CONFIG.multieventMainShowPreviousSection()) {
            daysInPast = 1;
        }
        if (isFeatured != 1 && daysInPast > 0) {
            // Filters out all featured pids that have already passed
            selection = "featured=? AND time_stop > DATETIME('NOW', '-" + daysInPast + " DAYS')";
        }
        return database.query("pid", columns, selection, new String[]{String.valueOf(isFeatured)}, "pid", null, "time_start");
    }

    /**
     * Like queryByTitle but ordered by time_start; a window of 0 or less keeps every row.
     */
    public synchronized Cursor queryAllByStartTime(Context context) {
        String selection = "";
        int daysInPast = CONFIG.multieventMainShowXDaysInPast();
        if (daysInPast > 0) {
            selection = " time_stop > DATETIME('NOW', '-" + daysInPast + " DAYS')";
        }
        return database.query("pid", columns, selection, new String[]{}, "pid", null, "time_start");
    }

    /**
     * A categoryId of -1 returns every category; there is no time filter here.
     */
    public synchronized Cursor queryByCategory(int categoryId, String sortCol) {
        if (categoryId == -1) {
            return database.query(true, "pid", columns, null, null, "pid", null, sortCol, null);
        }

        return database.query(true, "pid", columns, "category=? ", new String[]{String.valueOf(categoryId)}, "pid", null, sortCol, null);
    }

    /**
     * Distance is the squared equirectangular estimate dLat² + dLng²·cos²(lat) in squared degrees;
     * skipping the square root keeps the nearest-first order. Example: at latitude 60, cos² is
     * 0.25, so one degree of longitude counts a quarter as much as one of latitude. A null
     * location yields null.
     */
    public synchronized Cursor queryNearby(int categoryId, Location loc) {
        if (loc == null) {
            return null;
        }
        double lat = loc.getLatitude();
        double lng = loc.getLongitude();
        String sqlExpression = "SELECT *, " +
                " ( " + lat + " - gps_lat) * ( " + lat + " - gps_lat) +" +
                " ( " + lng + " - gps_lng) * ( " + lng + " - gps_lng) * " + Math.pow(
                        Math.cos(Math.toRadians(lat)), 2) + " AS distance FROM pid";

        // Any negative id skips the category filter, not just -1 as in the other queries.
        if (categoryId >= 0) {
            sqlExpression += " WHERE category = " + categoryId;
        }

        sqlExpression += " GROUP BY pid ORDER BY distance, title ASC";
        return database.rawQuery(sqlExpression, null);
    }

    public synchronized Cursor queryNearest(Location loc) {
        // A negative id skips the category filter, so pids of every category are returned.
        return queryNearby(-1, loc);
    }

    /**
     * Same bracketed origIds rule as queryPastByOriginalIds, but it keeps rows whose time_stop is
     * not before today's date.
     */
    public synchronized Cursor queryUpcomingByOriginalIds(String origIds, String sortCol) {
        return database.query(true, "pid", columns,
                "original_id IN " + origIds + " AND DATE('now') <= time_stop",
                null, "pid", null, sortCol, null);
    }

    /**
     * Clears both featured groups at once.
     */
    public void deleteAll() {
        this.database.delete("pid", null, null);
    }

    public String getOriginalCode(final String pid) {
        return getStringFromPid(pid, "original_code");
    }

    /**
     * Each constant pairs the column passed as sortCol with a label. DISTANCE maps to gps_lat, so
     * in the sortCol queries it orders by latitude rather than by computed distance.
     */
    public enum SORT {
        DATE("start_date_tz", "Date"),
        DISTANCE("gps_lat", "Distance"),
        NAME("title", "Alphabetical");

        private String colName;
        private String displayName;

        SORT(String colName, String displayName) {
            this.colName = colName;
            this.displayName = displayName;
        }

        public String getColomnName() {
            return this.colName;
        }

        public String getDisplayName() {
            return this.displayName;
        }
    }

}
