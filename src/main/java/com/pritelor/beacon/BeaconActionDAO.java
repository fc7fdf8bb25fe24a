/*
 * Keeps every beacon action from the beacon_action table in memory, keyed by serial, for lookup
 * through get. load empties the map and refills it row by row, so readers may briefly see it empty
 * or partly filled. A database error keeps whatever rows were read before it. Columns are read by
 * position, so getColumns and the reads in load must keep the same order.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import com.pritelor.interfaces.DAO;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconActionDAO implements DAO<BeaconAction> {

    private static String tableName = "beacon_action";
    private final Map<String, BeaconAction> actions = new ConcurrentHashMap<>();

    public BeaconAction get(String serial) {
        return actions.get(serial);
    }

    public void load(SQLiteDatabase database) {
        if (database == null) {
            Log.debugFor(this, "Database is null");
            return;
        }

        actions.clear();

        Cursor cursor = null;
        try {
            cursor = database.query(tableName, getColumns(), null, null, null, null, null);
            while (cursor.moveToNext()) {
                BeaconAction.Fields fields = new BeaconAction.Fields();
                // i walks the columns in getColumns order; each read, including the unused one,
                // advances it exactly once.
                int i = 0;

                fields.serial = cursor.getString(i++);
                fields.message = cursor.getString(i++);
                fields.deeplinkUrl = cursor.getString(i++);

                Date timeStart = cursor.isNull(i) ?
                        null :
                        DateUtil.parseUtcDateTime(cursor.getString(i));
                i++;
                Date timeStop = cursor.isNull(i) ?
                        null :
                        DateUtil.parseUtcDateTime(cursor.getString(i));
                i++;
                fields.timeStart = timeStart;
                fields.timeStop = timeStop;

                // Flag columns count as true only when they are non-null and non-zero.
                boolean onDeparture = !cursor.isNull(i) && cursor.getInt(i) != 0;
                i++;
                boolean onArrival = !cursor.isNull(i) && cursor.getInt(i) != 0;
                i++;
                long lingerTimeSeconds = cursor.getLong(i++);

                // Dwell wins over departure, and departure over arrival; with no flag and no
                // linger time the trigger type stays null. For example, linger_seconds 30 with
                // on_arrival 1 gives DWELL and a minimum dwell of 30000 ms.
                TriggerType triggerType = null;
                if (lingerTimeSeconds > 0) {
                    triggerType = TriggerType.DWELL;
                }
                else if (onDeparture) {
                    triggerType = TriggerType.DEPARTURE;
                }
                else if (onArrival) {
                    triggerType = TriggerType.ARRIVAL;
                }
                fields.triggerType = triggerType;

                fields.fallbackDeeplinkUrl = cursor.getString(i++);
                fields.fallbackMessage = cursor.getString(i++);

                boolean backgroundModeEnabled = !cursor.isNull(i) && cursor.getInt(i) != 0;
                i++;
                boolean inRange = !cursor.isNull(i) && cursor.getInt(i) != 0;
                i++;
                boolean trackingFootfall = !cursor.isNull(i) && cursor.getInt(i) != 0;
                i++;

                fields.backgroundModeEnabled = backgroundModeEnabled;
                fields.inRange = inRange;
                fields.trackingFootFall = trackingFootfall;

                long frequencySeconds = cursor.getLong(i++);
                // Stored in seconds, so 60 becomes 60000 ms.
                fields.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(frequencySeconds);

                long lingerTimeMillis = lingerTimeSeconds * 1000;
                fields.minDwellTimeMillis = lingerTimeMillis;

                int minRssi = cursor.getInt(i++);
                // the maximum rssi column is read but not used
                cursor.getInt(i++);
                fields.minRssi = minRssi;

                String description = cursor.getString(i++);
                fields.description = description;

                BeaconAction action = new BeaconAction(fields);
                // A later row with the same serial replaces an earlier one. ConcurrentHashMap
                // rejects a null serial with a NullPointerException, which the SQLiteException
                // handler does not catch.
                actions.put(fields.serial, action);
            }
        } catch (SQLiteException e) {
            Log.info("BeaconActionDAO", "loadFromDatabase", e);
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }
    }

    /**
     * Unlike the other columns, trigger_frequency is requested through SqliteDB.aliasColumn with
     * "0" as an argument rather than by plain name.
     */
    private String[] getColumns() {
        return new String[]{
                "serial",
                "message",
                "deep_link_url",
                "trigger_time_start",
                "trigger_time_stop",
                "on_departure",
                "on_arrival",
                "linger_seconds",
                "fallback_deep_link_url",
                "fallback_message",
                "background_mode",
                "in_range",
                "track_footfall",
                SqliteDB.aliasColumn(
                        tableName,
                        "trigger_frequency",
                        "0",
                        "trigger_frequency"),
                "trigger_min_rssi",
                "trigger_max_rssi",
                "description"
        };
    }
}
