package com.pritelor.analytics;

import com.pritelor.analytics.events.AnalyticEvent;

/**
 * Analytics Manager
 */
public interface AnalyticsManager {

    /**
     * Start the services
     */
    void start();

    /**
     * Track a screen event
     *
     * @param screen screen
     */
    void trackScreen(final AnalyticScreen screen);

    /**
     * A service added here receives every later start, stop, reset and tracking call.
     */
    void addService(final AnalyticsService service);

    void trackEvent(final AnalyticEvent event);

    void stop();

    void reset();

    /**
     * Is tracking disabled
     */
    boolean isDisabled();

    /**
     * Separate from isDisabled; the two are not required to be negations of each other.
     */
    boolean isEnabled();

}
