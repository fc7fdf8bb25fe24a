// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): profile change tracker; no profile ever changes here.
package com.facebook;

public abstract class ProfileTracker {
    private boolean tracking;

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
