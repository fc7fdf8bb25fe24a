package com.ralrelix.android;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: the user's consents, kept in memory.
 */
public final class PrivacyManager {

    public enum ConsentType { PLACES_CONSENT }

    public enum ConsentState { CONSENT_UNKNOWN, CONSENT_GRANTED, CONSENT_REFUSED }

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private final Map<ConsentType, ConsentState> consents = new EnumMap<>(ConsentType.class);

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserConsent(ConsentType type, ConsentState state) {
        consents.put(type, state);
    }

    synchronized boolean isConsentGranted(ConsentType type) {
        return consents.get(type) == ConsentState.CONSENT_GRANTED;
    }
}
