package com.selbero.azimov.listeners;

/**
 * A computation that gives a boolean, e.g. one that PrefsCache runs once and keeps.
 */
public interface BooleanRunnable {

    boolean run();
}
