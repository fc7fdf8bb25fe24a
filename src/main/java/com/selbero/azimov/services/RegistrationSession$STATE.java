package com.selbero.azimov.services;

/**
 * Registration states passed to IOnRegisterForSessionsResult and to the state-change event.
 */
public enum RegistrationSession$STATE {
    NONE,
    REGISTERED,
    UNREGISTERED,
    PENDING
}
