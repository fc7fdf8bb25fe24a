package com.selbero.azimov.otto;

/**
 * Posted on the bus when a detail screen's sections should be built anew.
 */
public class RefreshDetailSections {
}
