/*
 * Source of detected beacon visits as a Flowable, plus state queries and a stop call.
 */
package com.pritelor.beacon;

import com.pritelor.beacon.visit.BeaconVisit;

import io.reactivex.Flowable;

public interface BeaconDelegate {
    Flowable<BeaconVisit> getVisits();

    boolean isRunning();

    boolean isReady();

    boolean isSupported();

    void stop();
}
