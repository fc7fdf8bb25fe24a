/*
 * Bus message announcing that a new footfall tracking record exists.
 */
package com.selbero.azimov.otto;

import com.selbero.azimov.model.userData.FootFallTracking;

public class OnNewFootfallTracking {

  public OnNewFootfallTracking(FootFallTracking footFallTracking) {
  }
}
