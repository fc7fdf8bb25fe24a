package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * Every field starts null, so each one is optional for whoever reads this status.
 */
public class RegistrationSession$RegistrationStatus {
    public String message = null;
    public Integer resId = null;
    public Drawable icon = null;
    public Drawable secondaryIcon = null;

    public RegistrationSession$RegistrationStatus() {
        RegistrationSession$STATE state = RegistrationSession$STATE.NONE;
    }
}
