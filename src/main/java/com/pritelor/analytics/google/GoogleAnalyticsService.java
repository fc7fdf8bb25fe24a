/*
 * Adapts the service interface to a GoogleAnalytics helper: events and screens are forwarded field
 * by field, start and stop enable and disable the helper, and reset swaps in a new helper.
 */
package com.pritelor.analytics.google;

import com.pritelor.analytics.AnalyticScreen;
import com.pritelor.analytics.AnalyticsService;
import com.pritelor.analytics.events.AnalyticEvent;
import com.selbero.azimov.util.GoogleAnalytics;

/**
 * Google Analytics Service
 */
public class GoogleAnalyticsService implements AnalyticsService {

    private GoogleAnalytics analytics;

    public GoogleAnalyticsService() {
        this.analytics = new GoogleAnalytics();
    }

    @Override
    public void trackEvent(AnalyticEvent event) {
        // Null events are ignored; trackScreen has no such check and throws on a null screen.
        if (event != null)
            analytics.trackEvent(event.getCategory(), event.getAction(), event.getLabel());
    }

    @Override
    public void stop() {
        analytics.disable();
    }

    @Override
    public void reset() {
        // The new helper is not enabled here, and state held by the old one is dropped.
        analytics = new GoogleAnalytics();
    }

    @Override
    public void trackScreen(AnalyticScreen screen) {
        analytics.trackScreen(screen.getScreenName());
    }

    @Override
    public void start() {
        analytics.enable();
    }
}
