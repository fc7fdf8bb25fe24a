package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;

/**
 * Attendee API that logs in with externally stored credentials
 */
public abstract class AttendeeApiWithExternalAuth extends AttendeeApiWithUsernamePassword {

    public boolean isExternallyLoggedIn() {
        return Sync.isExternallyLoggedIn();
    }

    @Override
    protected void sendSyncLogin(Context context, String email, String password, OnFinishListener listener) {
        loginWithExternalCredentials(context, email, password, new OnLoginWithExternalAuthFinishListener() {
            @Override
            public void onFinish(Boolean finished) {
                if (listener != null) {
                    listener.onFinish(finished);
                }
            }
        });
    }

    @Override
    public void clearStoredCredentials() {
        Preference preferences = Sync.getExternalPrefs();
        //Remove the stored external credentials
        preferences.remove("external_password");
        preferences.remove("external_username");
    }

    /**
     * Run the sync login for the database of this API
     *
     * @param listener the listener to be invoked after the login finished
     */
    public void loginWithExternalAuth(final OnFinishListener listener) {
        SyncLoginRequestWithExternalAuth.login(getDbFileName(), new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onError() {
                listener.onFinish(isRegistrationOpen());
            }

            @Override
            public void onResult(boolean hasSynchronized, int statusCode) {
                boolean success = hasSynchronized;

                // if registration is open and we got no valid response
                // (status code 0) we'll still consider this a successful
                // sign in
                if (!hasSynchronized && statusCode == 0 && isRegistrationOpen()) {
                    success = true;
                }
                listener.onFinish(success);
            }
        });
    }

    @Override
    public boolean hasSyncAccount() {
        return super.hasSyncAccount() && Sync.isExternallyLoggedIn();
    }

    @Override
    public boolean loginWithStoredCredentials(OnFinishListener listener, boolean updateUI) {
        Preference preferences = Sync.getExternalPrefs();

        if (preferences.contains("external_username") && preferences.contains("external_password")) {
            sendSyncLogin(
                    Controller.getAppContext(),
                    preferences.getString("external_username", ""),
                    preferences.getString("external_password", ""),
                    listener);
            return true;
        }
        else if (listener != null && updateUI) {
            listener.onFinish(false);
        }
        return false;
    }

    /**
     * @return Returns the file name of the database. It is used to identify which database we need to fetch from
     * the server
     */
    protected abstract String getDbFileName();

    /**
     * Called when attempting to login with external credentials
     *
     * @param context - The context
     * @param email - Email of the user
     * @param hash - The password
     * @param listener Listener invoked when the login is done. This should be used as the result of the login
     */
    protected abstract void loginWithExternalCredentials(Context context, String email, String hash, OnLoginWithExternalAuthFinishListener listener);

    /**
     * Listener for the result of a login with external credentials
     */
    public interface OnLoginWithExternalAuthFinishListener extends OnFinishListener {

    }

}
