/*
 * Caches beacon devices from the beacon_device table, keyed by serial, and finds them by serial or
 * by original serial. load queries into a list first, then swaps the contents under the map's
 * lock. It adds the new devices before removing the rest, so get never sees an empty map during a
 * reload. Each device receives the factory given to this DAO's constructor.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import com.pritelor.core.model.CacheableDAO;
import com.pritelor.interfaces.DAO;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconDAO implements DAO<BeaconDevice>, CacheableDAO {

    private final Map<String, BeaconDevice> devices = new ConcurrentHashMap<>();
    private final BeaconDAOFactory factory;

    protected BeaconDAO(BeaconDAOFactory beaconDAOFactory) {
        this.factory = beaconDAOFactory;
    }

    /**
     * Linear scan that returns the first device whose original serial matches; a null or empty
     * argument returns null without scanning.
     */
    public BeaconDevice findByOriginalSerial(String originalSerial) {
        if (Util.isNotEmpty(originalSerial)) {

            for (Map.Entry<String, BeaconDevice> entry : devices.entrySet()) {
                BeaconDevice beaconDevice = entry.getValue();
                if (originalSerial.equals(beaconDevice.getOriginalSerial())) {
                    return beaconDevice;
                }
            }
        }

        return null;
    }

    public BeaconDevice get(String serial) {
        return devices.get(serial);
    }

    public void load(SQLiteDatabase database) {
        if (database == null) {
            Log.debugFor(this, "Database is null");
            return;
        }

        List<BeaconDevice> beaconDevices = queryDevices(database, getColumns(), "beacon_device");
        // Adding before retaining means a serial present in both the old and new data is never
        // missing. A device dropped from the table disappears at retainAll.
        synchronized (devices) {
            Map<String, BeaconDevice> loaded = new HashMap<>();
            for (BeaconDevice beaconDevice : beaconDevices) {
                loaded.put(beaconDevice.getSerial(), beaconDevice);
            }
            devices.putAll(loaded);
            devices.keySet().retainAll(loaded.keySet());
        }
    }

    /**
     * original_serial is requested through SqliteDB.aliasColumn with "-1" as an argument; the
     * other columns are named directly.
     */
    private String[] getColumns() {
        return new String[]{
                "serial",
                "major",
                "minor",
                "label",
                SqliteDB.aliasColumn("beacon_device", "original_serial", "-1", "original_serial")
        };
    }

    /**
     * Reads columns by position in getColumns order. On a SQLiteException it returns the devices
     * read so far, which load then treats as the full set.
     */
    private List<BeaconDevice> queryDevices(SQLiteDatabase database, String[] columns, String
            tableName) {
        List<BeaconDevice> beaconDevices = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                String serial = cursor.getString(0);
                String major = cursor.getString(1);
                String minor = cursor.getString(2);
                String label = cursor.getString(3);
                String originalSerial = cursor.getString(4);
                BeaconDevice device = new DefaultBeaconDevice(factory, serial, major, minor,
                        label, originalSerial);
                beaconDevices.add(device);
            }
        } catch (SQLiteException e) {
            Log.info("BeaconDAO", "getBeaconDevicesFromCursor", e);
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }

        return beaconDevices;
    }
}
