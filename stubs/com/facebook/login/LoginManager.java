// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): login opens the sign-in screen, which ends cancelled; its activity result reaches the callback through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    /** The request code of the sign-in screen, which the CallbackManager hands back here */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The callback that the next login reports to; a later registration replaces it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Opens the sign-in screen for a result, which the activity hands to its CallbackManager. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    /** The sign-in screen's result: no one signs in here, so the registered callback is told the login was cancelled. */
    public boolean onActivityResult(int resultCode, Intent data) {
        if (callback != null) {
            callback.onCancel();
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
