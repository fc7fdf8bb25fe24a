package com.selbero.azimov.interfaces;

/**
 * Switcher between deep/google map
 */

public interface DeepMapSwitchListener {
}
