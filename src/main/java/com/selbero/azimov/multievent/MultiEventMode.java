package com.selbero.azimov.multievent;

import android.content.Context;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.PrefsGlobal;

/**
 * Indicates the application is in multi-event mode.
 */
public class MultiEventMode {

    /**
     * Returns true if the application should display multievent selector
     */
    public static boolean isMultiEventMode() {
        return PrefsGlobal.getInstance().getBoolean("PREF_IS_MULTI_EVENT_MODE", false);
    }

    /**
     * Disables the multievent mode for the application
     */
    public static void disableMultiEventMode(Context context) {
        // The key is removed rather than set to false, so isMultiEventMode falls back to its false
        // default.
        PrefsGlobal.getInstance().remove("PREF_IS_MULTI_EVENT_MODE");
    }

    /**
     * Enables the multievent mode for the application
     */
    public static void enableMultiEventMode(Context context) {
        // startupComplete is cleared before the flag is stored.
        Loader.startupComplete = false;
        PrefsGlobal.getInstance().putBoolean("PREF_IS_MULTI_EVENT_MODE", true);
    }
}
