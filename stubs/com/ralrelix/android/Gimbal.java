package com.ralrelix.android;

import android.app.Application;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: the SDK's entry point, which keeps the API key the app registers.
 */
public final class Gimbal {

    private static String apiKey;

    private Gimbal() {
    }

    public static synchronized void setApiKey(Application application, String key) {
        apiKey = key;
    }

    static synchronized boolean isStarted() {
        return apiKey != null;
    }
}
