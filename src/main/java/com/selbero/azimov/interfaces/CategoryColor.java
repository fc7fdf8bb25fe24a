package com.selbero.azimov.interfaces;

/**
 * Colors per category
 */

public interface CategoryColor {
    /**
     * Get the color for the category
     *
     * @param index the category index
     * @return the color
     */
    int getColor(int index);

}
