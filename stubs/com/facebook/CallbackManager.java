// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): routes activity results.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    /** Returns true when the result belonged to a Facebook request (the sign-in screen's) and was handed on. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> requestCode == LoginManager.REQUEST_CODE
                    && LoginManager.getInstance().onActivityResult(resultCode, data);
        }
    }
}
