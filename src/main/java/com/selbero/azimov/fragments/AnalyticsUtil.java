package com.selbero.azimov.fragments;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.data.Event;
import com.pritelor.analytics2.domain.TrackEvent;
import com.pritelor.core.model.Product;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the events of the fragments' track handlers to analytics.
 */
public final class AnalyticsUtil {

    private AnalyticsUtil() {
    }

    /**
     * The name analytics knows the event by
     */
    public static String eventName(TrackEvent event) {
        return event.getName();
    }

    /**
     * Sends a named event with its properties to the analytics manager
     */
    public static void track(String name, Map<String, Object> params) {
        Product.getInstance()
                .getAppComponent(AnalyticsComponent.class)
                .getManager()
                .trackEvent(new Event(name, new HashMap<>(params)));
    }
}
