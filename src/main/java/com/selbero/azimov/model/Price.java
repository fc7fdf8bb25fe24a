package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.R;

import java.util.ArrayList;

/**
 * Convenience methods for re-using price logic across the app.
 */
public class Price {

    /**
     * Get the selected prices from the user's prefs
     *
     * @param c the context
     * @return the selected price
     */
    public static int getSelected(final Context c) {
        final Prefs p = Prefs.getDefault();

        // Kept in the default per-database, per-user prefs; -1, labelled "all", when nothing was
        // chosen.
        return p.getInt("com.selbero.azimov.model.Price.SELECTED", -1);
    }

    /**
     * Set the selected price in the user's prefs
     *
     * @param c      the context
     * @param option the selected price
     */
    public static void setSelected(final Context c, final int option) {
        final Prefs p = Prefs.getDefault();

        p.putInt("com.selbero.azimov.model.Price.SELECTED", option);
    }

    /**
     * Get the price options
     *
     * @return the options for price
     */
    public static ArrayList<Integer> getOptions() {
        final ArrayList<Integer> prices = new ArrayList<Integer>();
        // Exactly the values getLabel maps to text.
        prices.add(-1);
        prices.add(0);
        prices.add(1);
        return prices;
    }

    /**
     * Converts the price items to strings for user interface
     *
     * @param c the context
     * @return the label
     */
    public static String getLabel(final Context c, final int value) {
        // Any value other than -1, 0 or 1 returns null.
        String label = null;
        switch (value) {
            case -1:
                label = c.getString(R.string.all);
                break;

            case 0:
                label = c.getString(R.string.free);
                break;

            case 1:
                label = c.getString(R.string.paid);
                break;
        }
        return label;
    }

}
