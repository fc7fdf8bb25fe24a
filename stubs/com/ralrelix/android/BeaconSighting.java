package com.ralrelix.android;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: one reception of a beacon, with its signal strength.
 */
public class BeaconSighting {

    private final int rssi;

    public BeaconSighting(int rssi) {
        this.rssi = rssi;
    }

    public int getRSSI() {
        return rssi;
    }
}
