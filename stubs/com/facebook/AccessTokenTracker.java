// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): token change tracker; no token ever changes here.
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
