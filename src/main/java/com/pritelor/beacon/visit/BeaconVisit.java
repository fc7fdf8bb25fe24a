package com.pritelor.beacon.visit;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.SignalStrength;
import com.pritelor.beacon.TriggerType;

/**
 * One arrival at, stay near or departure from a beacon or geofence, as a beacon delegate reports it.
 */
public interface BeaconVisit {

    String getId();

    /**
     * The beacon's serial, the key of BeaconDAO.
     */
    String getDeviceId();

    TriggerType getTriggerType();

    long getTimestamp();

    /**
     * Null when the delegate reported no signal.
     */
    SignalStrength getSignalStrength();

    long getDwellTime();

    /**
     * Null when the place carries no geofence tag.
     */
    String getGeoFenceTag();

    /**
     * Whether this visit fires the action: same trigger, the action active now, long enough a
     * stay for a dwell action and a strong enough signal when one was reported.
     */
    boolean matches(BeaconAction action);
}
