package com.selbero.azimov.model;

import android.content.Context;

import java.util.ArrayList;

public class Proximity {

    /**
     * Get the selected proximity from the user store
     *
     * @return the selected proximity
     */
    public static int getSelected(final Context c) {
        final Prefs p = Prefs.getDefault();

        // Kept in the default per-database, per-user prefs; -1 when nothing was chosen.
        return p.getInt("com.selbero.azimov.model.Proximity.SELECTED", -1);
    }

    /**
     * Sets the proximity
     *
     * @param c     the context
     * @param value the proximity
     */
    public static void setSelected(final Context c, final int value) {
        final Prefs p = Prefs.getDefault();

        p.putInt("com.selbero.azimov.model.Proximity.SELECTED", value);
    }

    /**
     * Get the proximity options
     *
     * @return the proximity options
     */
    public static ArrayList<Integer> getOptions() {
        final ArrayList<Integer> proximity = new ArrayList<Integer>();
        // -1 matches the value getSelected returns when nothing is stored.
        proximity.add(-1);
        proximity.add(1);
        proximity.add(5);
        proximity.add(15);

        return proximity;
    }

}
