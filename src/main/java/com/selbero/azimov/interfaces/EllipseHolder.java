package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * Gives the view that an EllipseFlowLayout shows in place of the children it hides, and tells it
 * how many it hid.
 */
public interface EllipseHolder {

    View getView();

    void setEllipseSize(int size);
}
