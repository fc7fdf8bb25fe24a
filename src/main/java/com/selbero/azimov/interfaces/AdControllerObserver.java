package com.selbero.azimov.interfaces;

/**
 * An observer for on ad/controller state changes
 */
public interface AdControllerObserver {
    /**
     * Called with the ad count after an ad or controller state change.
     */
    void onAdChanged(int adCount);
}
