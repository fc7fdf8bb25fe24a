package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.os.Build;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foot fall tracking beacon sighting, stored in the user database.
 */
public class FootFallTracking extends UserDataBase {

    // Last time a send task was performed
    private static long lastSendTime;
    // The uuids of the last 5 records in the database, which the deletes below keep
    private static final String LAST_FIVE_UUIDS = "(  SELECT uuid"
            + "  FROM (    SELECT uuid"
            + "    FROM FootFallTracking"
            + "    ORDER BY timestamp DESC"
            + "    LIMIT 5"
            + "  ));";
    // Random UUID representing this beacon entity
    private String uuid;
    // Latitude of this beacon
    private double lat;
    // Longitude of this beacon
    private double lng;
    // Level of the beacon in the venue
    private int level;
    // RSSI of the beacon when reading
    private int rssi;
    // Beacon major
    private String beaconMajor;
    // Timestamp of read
    private long timestamp;
    // DB name of this event
    private String pid;

    /**
     * Create an instance of this class with the corresponding properties
     *
     * @param lat          latitude of the beacon
     * @param lng          longitude
     * @param level        level of the beacon in the venue
     * @param rssi         signal of the beacon based on the reader
     * @param beaconMajor  beacon major
     * @param timestamp    timestamp of read
     */
    public FootFallTracking(
            double lat,
            double lng,
            int level,
            int rssi,
            String beaconMajor,
            long timestamp
    ) {

        // A fresh random id for each new sighting. The deletes use it as the row key. The
        // cursor constructor reads the stored id instead.
        this.uuid = UUID.randomUUID().toString();
        this.lat = lat;
        this.lng = lng;
        this.level = level;
        this.rssi = rssi;
        this.beaconMajor = beaconMajor;
        this.timestamp = timestamp;
        // The pid is fixed when the sighting is created, not when it is saved.
        this.pid = Model.getDbName();
    }

    /**
     * Removes all but the last 5 records in the database.
     */
    public static void deleteOldRecords() {
        // Keeps the five newest rows by timestamp across all pids and deletes the rest. After a
        // successful send, deleteSentRecords prunes the sent rows the same way, so those five
        // survive and are sent again on the next send. Timestamps are stored as SQL date-time
        // text, so the ordering follows that text.
        String sql = "DELETE FROM FootFallTracking WHERE uuid NOT IN " + LAST_FIVE_UUIDS;
        SQLiteDatabase db = getDatabase();
        db.execSQL(sql);
    }

    /**
     * Removes the given sent records, except any among the last 5 records in the database.
     */
    private static void deleteSentRecords(List<FootFallTracking> sent) {
        String sql = "DELETE FROM FootFallTracking WHERE uuid = ? AND uuid NOT IN " + LAST_FIVE_UUIDS;
        SQLiteDatabase db = getDatabase();
        for (FootFallTracking entry : sent) {
            db.execSQL(sql, new Object[]{entry.getUuid()});
        }
    }

    /**
     * Load all foot fall tracking entities in the database
     *
     * @return <code>List</code> not null
     */
    public static List<FootFallTracking> loadAll() {
        final SQLiteDatabase db = getDatabase();
        // No pid filter: rows from every pid are loaded, oldest first.
        Cursor cursor = db.query("FootFallTracking", getColumns(), null, null, null, null,
                "timestamp ASC");
        List<FootFallTracking> list = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            list.add(new FootFallTracking(cursor));
        }
        cursor.close();

        return list;
    }

    /**
     * Get all columns involved in fetching {@link FootFallTracking} data from the db
     *
     * @return <code>String[]</code>
     */
    private static String[] getColumns() {
        return new String[]{
                "uuid",
                "lat",
                "lng",
                "level",
                "rssi",
                "beacon_major",
                "timestamp",
                "pid"
        };
    }

    /**
     * Get the minimum time interval between attempts to send the sightings to the server.
     *
     * @return milliseconds between send
     */
    private static long getMinIntervalMillis() {
        // The config value is in seconds. For example, 30 gives 30000 ms.
        return CONFIG.indoorFootfallTrackSyncDelay() * 1000L;
    }

    /**
     * Check from {@link CONFIG} if this feature is enabled
     *
     * @return <code>boolean</code>
     */
    public static boolean isTrackingEnabled() {
        return CONFIG.indoorFootfallTrackingEnabled();
    }

    /**
     * Checks whether it is time to send all foot-fall entries.
     *
     * @return {@code true} if it is time to send, otherwise {@code false}.
     */
    private static boolean shouldSend() {
        // The offline check comes before the time update, so offline attempts do not use up the
        // interval.
        if (!NetworkUtil.isOnline()) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // lastSendTime starts at 0, so the first online call sends. It is updated before the
        // request runs, so a failed request still waits a full interval. An elapsed time exactly
        // equal to the interval does not yet qualify.
        if (currentTime - lastSendTime > getMinIntervalMillis()) {
            lastSendTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Send pending foot fall sightings to the server
     */
    public static void sendPending() {
        if (!shouldSend()) {
            return;
        }

        final List<FootFallTracking> footFallTrackings = loadAll();

        if (footFallTrackings.isEmpty()) {
            return;
        }

        final JSONArray array = new JSONArray();

        // An entry that fails to serialise is skipped. The others are still sent.
        for (FootFallTracking entry : footFallTrackings) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("beacon_major", entry.getBeaconMajor());
                jsonObject.put("lastUpdated", entry.getTimestamp());
                jsonObject.put("latitude", entry.getLat());
                jsonObject.put("longitude", entry.getLng());
                jsonObject.put("pid", entry.getPid());
                jsonObject.put("cid", Model.getAppCode(Controller.getAppContext()));
                jsonObject.put("level", entry.getLevel());
                jsonObject.put("uuid", entry.getUuid());
                // The RSSI is sent under "accuracy", and "name" carries the device model.
                jsonObject.put("accuracy", entry.getRssi());
                jsonObject.put("name", Build.MODEL);
                array.put(jsonObject);
            } catch (JSONException e) {
                Log.info("FootFallTracking", "Error while writing FootFallTracking JSON Array");
            }
        }

        String url = CONFIG.indoorFootfallTrackUrl();

        ApiRequest request = ApiRequest.create(Controller.getAppContext(), url);
        request.setJsonArrayBody(array);
        request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onResult(boolean success, JSONObject json) {
                if (success) {
                    // Only "status":"success" prunes the table. A missing status counts as
                    // "error", and the rows are kept for the next attempt.
                    if (json != null && json.optString("status", "error").equals("success")) {
                        deleteSentRecords(footFallTrackings);
                    }
                }
            }
        });

        request.execute();
    }

    /**
     * Scans the current pid's rows from start onward, newest first, within `seconds` of the newest
     * row, and returns the strongest RSSI. Ties keep the newer row. Returns null if no row
     * matches. Example: newest at 100 s with seconds=10 includes rows down to exactly 90 s.
     */
    public static FootFallTracking findBest(long start, int seconds) {
        FootFallTracking best = null;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("FootFallTracking", getColumns(),
                "pid = ? AND timestamp >= ?",
                new String[]{
                        Model.getDbName(),
                        DateUtil.DateBuilder.of(new Date(start)).toSqlDateTime()
                },
                null, null, "timestamp DESC"
        );

        long lastTime = -1;
        while (cursor.moveToNext()) {
            FootFallTracking fft = new FootFallTracking(cursor);

            Log.verbose("FIND BEST", fft.toString());

            if (lastTime == -1) {
                lastTime = fft.getTimestamp();
            } else {
                if (lastTime - fft.getTimestamp() > seconds * 1000) {
                    break;
                }
            }

            if (best == null || fft.getRssi() > best.getRssi()) {
                best = fft;
            }
        }
        cursor.close();

        return best;
    }

    /**
     * Create from a datable cursor being at the position of this entity
     *
     * @param cursor cursor at the position of this entity
     */
    public FootFallTracking(Cursor cursor) {
        this.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        this.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        this.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        this.level = cursor.getInt(cursor.getColumnIndex("level"));
        this.rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
        this.beaconMajor = cursor.getString(cursor.getColumnIndex("beacon_major"));
        String tms = cursor.getString(cursor.getColumnIndex("timestamp"));
        Date date = DateUtil.parseUtcDateTime(tms);
        // A null or unparseable stored timestamp becomes -1.
        this.timestamp = date == null ? -1 : date.getTime();
        this.pid = cursor.getString(cursor.getColumnIndex("pid"));
    }

    /**
     * Getters
     */
    public String getBeaconMajor() {
        return beaconMajor;
    }

    public double getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public double getLng() {
        return lng;
    }

    public String getPid() {
        return pid;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void save() {
        // The insert runs on a new thread, so save() returns before the row exists. Concurrent
        // saves have no guaranteed order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("uuid", getUuid());
                values.put("lat", getLat());
                values.put("lng", getLng());
                values.put("level", getLevel());
                values.put("rssi", getRssi());
                values.put("beacon_major", getBeaconMajor());
                values.put("timestamp", DateUtil.DateBuilder.of(new Date(getTimestamp())).toSqlDateTime());
                values.put("pid", getPid());

                SQLiteDatabase db = getDatabase();
                db.insert("FootFallTracking", null, values);
            }
        }).start();
    }

    @Override
    public String toString() {
        return "FootFallTracking{" +
                "mPid='" + pid + '\'' +
                ", mTimestamp=" + timestamp +
                ", mBeaconMajor='" + beaconMajor + '\'' +
                ", mRssi=" + rssi +
                ", mLevel=" + level +
                ", mLong=" + lng +
                ", mLat=" + lat +
                ", mUUID='" + uuid + '\'' +
                '}';
    }

}
