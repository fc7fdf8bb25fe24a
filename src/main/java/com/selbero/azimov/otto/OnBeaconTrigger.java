package com.selbero.azimov.otto;

import com.pritelor.beacon.BeaconAction;

/**
 * Fire a beacon trigger event
 */
public class OnBeaconTrigger {

  /**
   * This class has no fields, so subscribers can react only to its arrival.
   */
  public OnBeaconTrigger(BeaconAction action) {
  }
}
