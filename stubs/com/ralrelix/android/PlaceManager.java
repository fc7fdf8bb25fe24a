package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: monitoring of places. It runs only with an API key and the user's places consent, and
 * tells its listeners of the visits that a device reports; no radio reports any here.
 */
public final class PlaceManager {

    private static final PlaceManager INSTANCE = new PlaceManager();

    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean monitoring;

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isMonitoring() {
        return monitoring;
    }

    public synchronized void startMonitoring() {
        monitoring = Gimbal.isStarted() && PrivacyManager.getInstance().isConsentGranted(PrivacyManager.ConsentType.PLACES_CONSENT);
    }

    public synchronized void stopMonitoring() {
        monitoring = false;
    }
}
