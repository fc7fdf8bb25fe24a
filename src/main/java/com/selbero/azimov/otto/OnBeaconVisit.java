/*
 * Bus message that carries a single beacon visit to its subscribers.
 */
package com.selbero.azimov.otto;

import com.pritelor.beacon.visit.BeaconVisit;

/**
 * Post a beacon visit
 */
public class OnBeaconVisit {

  public final BeaconVisit visit;

  public OnBeaconVisit(BeaconVisit visit) {
    this.visit = visit;
  }
}
