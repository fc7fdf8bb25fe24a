// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): routes activity results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when the result belonged to a Facebook request; none are ever started here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
