/*
 * Builds two in-memory indexes from the link table: one from device serial to its actions and one
 * from action id to its devices. Each id is resolved through the action DAO or the device DAO
 * taken from the factory. loadFromDatabase replaces both maps wholesale, and getActions reads the
 * device index, which is where DefaultBeaconDevice.getActions gets its result.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import com.pritelor.core.model.CacheableDAO;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Caches the links between beacon devices and beacon actions.
 */
public class BeaconLinkDAO implements CacheableDAO {
    private final BeaconDAOFactory daoFactory;

    /**
     * Columns are queried in this order, so cursor column 0 holds the action id and column 1 the
     * device serial.
     */
    private static final String[] linkTables = new String[] {"beacon_action", "beacon_device"};

    private Map<String, Set<BeaconDevice>> devicesByActionId = new ConcurrentHashMap<>();

    private Map<String, Set<BeaconAction>> actionsByDeviceId = new ConcurrentHashMap<>();

    protected BeaconLinkDAO(final BeaconDAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Returns the cached set itself; for an unknown serial it returns a new empty set that is not
     * stored in the map.
     */
    public Set<BeaconAction> getActions(String deviceId) {
        Set<BeaconAction> actions = actionsByDeviceId.get(deviceId);
        if (actions == null) {
            actions = new HashSet<>();
        }
        return actions;
    }

    public void loadFromDatabase(SQLiteDatabase db) {
        // A null database leaves the previous cache in place instead of clearing it.
        if (db == null) {
            Log.debugFor(this, "Database is null");
            return;
        }
        // Cleared before the query runs, so if the query throws SQLiteException the maps hold only
        // the rows read before the failure.
        devicesByActionId.clear();
        actionsByDeviceId.clear();

        BeaconActionDAO beaconActionDAO = daoFactory.getBeaconActionDao();
        BeaconDAO beaconDeviceDAO = this.daoFactory.getBeaconDao();
        Cursor cursor = null;

        try {
            // load beacon links
            cursor = db.query("beacon_device_beacon_action_links", linkTables, null, null, null, null, null);

            while (cursor.moveToNext()) {
                String deviceId = cursor.getString(1);
                String actionId = cursor.getString(0);

                Set<BeaconAction> actions = actionsByDeviceId.get(deviceId);
                if (actions == null) {
                    actions = new HashSet<>();
                }
                //Add to beacon device map:
                BeaconAction action = beaconActionDAO.get(actionId);
                // An action id the DAO cannot resolve still registers the device key, with a set
                // that may stay empty; the same holds the other way for devices below.
                if (action != null) {
                    actions.add(action);
                }

                actionsByDeviceId.put(deviceId, actions);

                Set<BeaconDevice> devices = devicesByActionId.get(actionId);
                if (devices == null) {
                    devices = new HashSet<>();
                }

                // Devices are resolved by original serial, the same key that the device index
                // uses.
                BeaconDevice beaconDevice = beaconDeviceDAO.findByOriginalSerial(deviceId);
                if (beaconDevice != null) {
                    devices.add(beaconDevice);
                }

                devicesByActionId.put(actionId, devices);
            }
        } catch (SQLiteException sqliteException) {
            Log.info("BeaconLinkDAO", "loadFromDatabase", sqliteException);
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }
    }
}
