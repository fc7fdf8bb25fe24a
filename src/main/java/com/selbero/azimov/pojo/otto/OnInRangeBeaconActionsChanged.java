package com.selbero.azimov.pojo.otto;

/**
 * Posted on the bus when the actions of the beacons in range changed.
 */
public class OnInRangeBeaconActionsChanged {
}
