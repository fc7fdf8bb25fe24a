package com.selbero.azimov.otto;

/**
 * Bus post for day selection
 */
public class DaySelected {

    /**
     * Final, so subscribers can read it directly without a getter.
     */
    public final int day;

    public DaySelected(int day) {
        this.day = day;
    }
}
