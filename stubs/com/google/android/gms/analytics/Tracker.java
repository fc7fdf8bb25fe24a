// Stand-in for Google Analytics for Android (analytics service; play-services-analytics-impl is not served): keeps its parameters and sends no hits, as the service can't be reached.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAnonymizeIp(boolean anonymize) {
        set("&aip", anonymize ? "1" : "0");
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    /** Dropped: there is no analytics service to send the hit to. */
    public void send(Map<String, String> hit) {
    }
}
