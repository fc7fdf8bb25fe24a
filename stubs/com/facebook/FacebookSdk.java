// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): the SDK is never set up here.
package com.facebook;

public final class FacebookSdk {
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    /** No Facebook app id or service is available here, so the SDK never counts as set up. */
    public static boolean isInitialized() {
        return false;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void fullyInitialize() {
        // nothing to set up without the service
    }
}
