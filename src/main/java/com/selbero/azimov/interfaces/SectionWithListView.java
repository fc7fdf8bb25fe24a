/*
 * Contract for a view that can highlight the section at an integer position.
 */
package com.selbero.azimov.interfaces;

public interface SectionWithListView {
    void highlightSection(int position);
}
