package com.selbero.azimov.interfaces;

/**
 * Category selected listener
 */

public interface OnCategorySelectedListener {

    /**
     * When category is selected or unselected
     *
     * @param categoryId the category
     */
    void onCategorySelected(long categoryId, boolean selected);
}
