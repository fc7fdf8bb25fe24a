package com.pritelor.analytics;

import com.pritelor.analytics.events.AnalyticEvent;

/**
 * Analytics Service
 */
public interface AnalyticsService {

    /**
     * Start the service
     */
    void start();

    /**
     * Track the screen
     */
    void trackScreen(final AnalyticScreen screen);

    /**
     * Track an event
     */
    void trackEvent(final AnalyticEvent event);

    /**
     * Stop tracking events
     */
    void stop();

    /**
     * Reset the platform tracker
     */
    void reset();

}
