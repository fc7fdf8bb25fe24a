package com.selbero.azimov.services;

/**
 * Event object created with the new registration state.
 */
public class RegistrationSession$OnRegistrationStateChanged {

    public RegistrationSession$OnRegistrationStateChanged(final RegistrationSession$STATE currentState) {
    }
}
