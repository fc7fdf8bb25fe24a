/*
 * Callback contract for reacting to a category chosen by its integer id.
 */
package com.selbero.azimov.multievent;

public interface OnCategorySelectedListener {
    void onCategorySelected(int categoryId);
}
