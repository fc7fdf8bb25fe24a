package com.selbero.azimov.listeners;

/**
 * Interface for smaller booleans like are you in number 1
 */
public interface BooleanRunnableInt {

    /**
     * Actual boolean check
     *
     * @param which int id of position
     * @return boolean
     */
    boolean run(int which);
}
