package com.selbero.azimov.enums;

/**
 * Where a fragment is shown on the main screen: the master (left) or slave (right) panel, or on
 * its own.
 */
public enum FragmentPlacement {
    MASTER,
    SLAVE,
    INDEPENDENT
}
