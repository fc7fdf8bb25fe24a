/*
 * Beacon device that holds two serials and fetches its actions on demand from the factory's
 * BeaconLinkDAO, so each call reflects the link cache at that moment.
 */
package com.pritelor.beacon;

import java.util.Set;

public class DefaultBeaconDevice implements BeaconDevice {

    private BeaconDAOFactory daoFactory;

    private String originalSerial;
    private String serial;

    /**
     * The last three arguments are discarded.
     */
    public DefaultBeaconDevice(BeaconDAOFactory daoFactory, String originalSerial, String serial, String ignored, String ignored2, String ignored3) {
        this.daoFactory = daoFactory;
        this.originalSerial = originalSerial;
        this.serial = serial;
    }

    @Override
    public Set<BeaconAction> getActions() {
        // An unlinked device gets an empty set.
        return daoFactory.getBeaconLinkDao().getActions(originalSerial);
    }

    /**
     * getOriginalSerial returns the key BeaconLinkDAO uses for lookups. getSerial returns the
     * BeaconDAO key.
     */
    @Override
    public String getOriginalSerial() {
        return originalSerial;
    }

    @Override
    public String getSerial() {
        return serial;
    }
}
