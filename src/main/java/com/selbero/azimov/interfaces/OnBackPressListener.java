package com.selbero.azimov.interfaces;

/**
 * An on back press listener.
 */

public interface OnBackPressListener {

    /**
     * Back is pressed
     *
     * @return true if the back was handled
     */
    boolean onBackPressed();
}
