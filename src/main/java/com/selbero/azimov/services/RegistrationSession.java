package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * Session registration: its states, the status shown on a session row, and the state-change event.
 */
public final class RegistrationSession {

    private RegistrationSession() {
    }

    /**
     * Registration states passed to IOnRegisterForSessionsResult and to the state-change event.
     */
    public enum STATE {
        NONE,
        REGISTERED,
        UNREGISTERED,
        PENDING
    }

    /**
     * Every field starts null, so each one is optional for whoever reads this status.
     */
    public static class RegistrationStatus {
        public String text = null;
        public Integer color = null;
        public Drawable image = null;
        public Drawable border = null;

        public RegistrationStatus() {
            STATE state = STATE.NONE;
        }
    }

    /**
     * Event object created with the new registration state.
     */
    public static class OnRegistrationStateChanged {

        public OnRegistrationStateChanged(final STATE currentState) {
        }
    }
}
