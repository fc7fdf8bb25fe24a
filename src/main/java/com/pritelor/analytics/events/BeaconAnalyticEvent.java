/*
 * Beacon event that keeps only category and action, with a helper that builds separate Beacons
 * events.
 */
package com.pritelor.analytics.events;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.BeaconDevice;

/**
 * BeaconAnalytic Event
 */
public class BeaconAnalyticEvent extends GenericAnalyticEvent {

    public BeaconAnalyticEvent(final String category, final String action, final BeaconDevice device, final BeaconAction beaconAction) {
        // device and beaconAction are not used; the label stays empty
        super(category, action, null);
    }

    /**
     * Uses label as the action; for label Triggered, serial 7 and value x the event label becomes
     * ActionSerial:7 Desc:x, and any other label uses Msg instead of Desc. A null label throws.
     */
    public AnalyticEvent createBeaconEvent(final String label, final String serial, final String value) {
        final String valueName = label.equals("Triggered") ? "Desc" : "Msg";

        return new GenericAnalyticEvent("Beacons", label,
                String.format("ActionSerial:%s %s:%s", serial, valueName, value));
    }

}
