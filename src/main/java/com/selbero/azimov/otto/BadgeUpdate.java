package com.selbero.azimov.otto;

/**
 * Posted on the bus when the user's badge data changed.
 */
public class BadgeUpdate {
}
