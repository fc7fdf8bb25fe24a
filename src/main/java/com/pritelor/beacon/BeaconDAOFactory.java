/*
 * Owns one lazily created DAO of each beacon kind. It reloads all three from the app database
 * whenever the model reports a finished database update; it registers as that listener in its
 * constructor.
 */
package com.pritelor.beacon;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

public class BeaconDAOFactory implements Model.OnDatabaseUpdateCompleteListener {

    private BeaconActionDAO beaconActionDao;
    private BeaconDAO beaconDao;
    private BeaconLinkDAO beaconLinkDao;

    public BeaconDAOFactory() {
        Model.addUpdateListener(this);
    }

    /**
     * Each getter creates its DAO on the first call and returns the same instance afterwards.
     */
    public BeaconActionDAO getBeaconActionDao() {
        if (beaconActionDao == null) {
            beaconActionDao = new BeaconActionDAO();
        }
        return beaconActionDao;
    }

    public BeaconDAO getBeaconDao() {
        if (beaconDao == null) {
            beaconDao = new BeaconDAO(this);
        }

        return beaconDao;
    }

    public BeaconLinkDAO getBeaconLinkDao() {
        if (beaconLinkDao == null) {
            beaconLinkDao = new BeaconLinkDAO(this);
        }

        return beaconLinkDao;
    }

    @Override
    public void onDatabaseUpdateComplete() {
        // With no database open nothing is reloaded and the DAOs keep their previous contents.
        // Otherwise actions, devices and links are loaded in that order.
        SqliteDB db = Database.getDatabase();
        if (db != null) {
            SQLiteDatabase database = db.getDatabase();

            BeaconActionDAO beaconActionDao = getBeaconActionDao();
            BeaconDAO beaconDao = getBeaconDao();
            BeaconLinkDAO beaconLinkDao = getBeaconLinkDao();

            beaconActionDao.load(database);
            beaconDao.load(database);
            beaconLinkDao.loadFromDatabase(database);
        }
    }
}
