package com.pritelor.beacon;

import java.util.Set;

public class DefaultBeaconDevice implements BeaconDevice {

    private BeaconDAOFactory daoFactory;

    private String deviceId;
    private String deviceName;

    /**
     * The last three arguments are not kept.
     */
    public DefaultBeaconDevice(BeaconDAOFactory daoFactory, String id, String deviceName, String ignored, String ignored2, String ignored3) {
        this.daoFactory = daoFactory;
        this.deviceId = id;
        this.deviceName = deviceName;
    }

    @Override
    public Set<BeaconAction> getActions() {
        return daoFactory.getBeaconLinkDao().getActions(deviceId);
    }

    /**
     * getOriginalSerial returns the id, which BeaconLinkDAO uses for lookups. getSerial returns
     * the name.
     */
    @Override
    public String getOriginalSerial() {
        return deviceId;
    }

    @Override
    public String getSerial() {
        return deviceName;
    }
}
