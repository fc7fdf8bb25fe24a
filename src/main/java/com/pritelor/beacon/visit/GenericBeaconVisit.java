/*
 * Value holder for one beacon visit, filled once by the constructor. One name serves as both the
 * visit id and the device id. matches compares the stored trigger, dwell time and signal against a
 * BeaconAction.
 */
package com.pritelor.beacon.visit;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.SignalStrength;
import com.pritelor.beacon.TriggerType;

/**
 * A visit of the beacon named by its serial, with the place's geofence tag.
 */
public class GenericBeaconVisit implements BeaconVisit {

    /**
     * Returned by both getId and getDeviceId, so every visit of the same beacon shares one id.
     */
    private final String name;
    private final TriggerType triggerType;
    private final SignalStrength signalStrength;
    private final long timestamp;
    private final long dwellTime;
    private final String geoFenceTag;

    public GenericBeaconVisit(String name, TriggerType triggerType, SignalStrength signalStrength,
                              long timestamp, long dwellTime, String geoFenceTag) {
        this.name = name;
        this.triggerType = triggerType;
        this.signalStrength = signalStrength;
        this.timestamp = timestamp;
        this.dwellTime = dwellTime;
        this.geoFenceTag = geoFenceTag;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getDeviceId() {
        return name;
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    @Override
    public long getDwellTime() {
        return dwellTime;
    }

    @Override
    public String getGeoFenceTag() {
        return geoFenceTag;
    }

    @Override
    public boolean matches(BeaconAction action) {
        // The checks stop at the first false. dwellTime matters only for DWELL, where a 30,000 ms
        // stay meets a 30,000 ms minimum but 29,999 ms does not. A null signal skips the RSSI
        // check rather than failing it.
        return triggerType == action.getTriggerType()
                && action.isActive()
                && (triggerType != TriggerType.DWELL || dwellTime >= action.getMinDwellTimeMillis())
                && (signalStrength == null || action.matchesRssi(signalStrength.getLevel()));
    }

    @Override
    public String toString() {
        // Debug text. A null signal or tag prints as "null".
        return "BeaconVisit{" + name + ", " + triggerType + ", " + signalStrength + ", timestamp=" + timestamp
                + ", dwell=" + dwellTime + ", tag=" + geoFenceTag + "}";
    }
}
