package com.selbero.azimov.interfaces;

/**
 * An observer for the database progress
 */

public interface DatabaseProgressObserver {

    void onProgress(int progress);

    /**
     * Text updates arrive separately from the numeric progress.
     */
    void onMessage(String message);

}
