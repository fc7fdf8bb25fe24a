/*
 * Abstract HttpRequest base for session registration, declaring the entry point that takes an
 * Activity reference, the session and a check-in flag, and the callback interface for its result.
 */
package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.model.DataObject;

import java.lang.ref.WeakReference;

/**
 * Base class for session registration calls.
 */
public abstract class RegistrationApi extends HttpRequest {

    public final void registerForSession(final WeakReference<Activity> activityRef, final DataObject session, final boolean checkInIfOnSite,
                                         final IOnRegisterForSessionsResult listener) {
        throw null;
    }

    /**
     * Reports success and the resulting RegistrationSession state.
     */
    public interface IOnRegisterForSessionsResult {
        void onResult(boolean success, RegistrationSession.STATE state);
    }
}
