/*
 * Contract for a selectable tag with a name, an id and a checked state.
 */
package com.selbero.azimov.interfaces;

public interface Tag {

    void setSelected(boolean selected);

    boolean isChecked();

    String getName();

    String getTagId();
}
