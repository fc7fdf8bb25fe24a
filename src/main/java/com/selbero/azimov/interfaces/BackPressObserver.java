package com.selbero.azimov.interfaces;

/**
 * Back press observer
 */

public interface BackPressObserver {
    /**
     * On back pressed
     *
     * @return true if it processed it
     */
    boolean onBackPressed();
}
