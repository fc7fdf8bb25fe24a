package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder class, helps manage rows in lists and ensures we can always do hierarchy view lookups in an
 * optimized manner.
 *
 */
public class ViewHolder {

    private SparseArray<View> views;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    /**
     * Constructor.
     */
    public ViewHolder() {
        views = new SparseArray<View>();
    }

    /**
     * Get a view from the id.
     *
     * @param id    The view id.
     *
     * @return  The view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // Returns null for any id that was never put.
        return (views != null && views.indexOfKey(id) >= 0) ? (T) views.get(id) : null;
    }

    /**
     * Set the position.
     *
     * @param position  The position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Put a view.
     *
     * @param id    The view id.
     * @param v     The view.
     */
    public void put(int id, View v) {
        // Putting the same id again replaces the earlier view.
        views.put(id, v);
    }

    /**
     * Get the view position.
     *
     * @return  The position.
     */
    public int getPosition() {
        return position;
    }
}
