package com.selbero.azimov.interfaces;

/**
 * Shows the action bar's progress indicator while a progress token is out
 * (ActionBarProgressControllerImpl.nextProgressToken / hideProgressForToken).
 */
public interface ActionBarProgressController {
}
