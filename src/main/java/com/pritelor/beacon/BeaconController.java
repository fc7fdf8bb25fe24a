package com.pritelor.beacon;

import com.pritelor.beacon.visit.BeaconVisit;

public interface BeaconController {
    /**
     * Executed when the device detects a <strong>new visit</strong>.
     *
     * @param visit visit that recently happened
     */
    void onVisit(BeaconVisit visit);
}
