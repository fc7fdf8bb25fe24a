/*
 * Fans screens and events out to every registered service, and checks the component's analytics
 * use case before tracking. Services sit in a hash set, so adding an equal service again has no
 * effect and delivery order is undefined. Start, stop and reset reach all services whatever the
 * enabled state.
 */
package com.pritelor.analytics;

import com.annimon.stream.Stream;
import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;

import java.util.HashSet;
import java.util.Set;

/**
 * Generic Analytics Manager, distribute events across services
 */
public class GenericAnalyticsManager implements AnalyticsManager {

    private Set<AnalyticsService> services = new HashSet<>();
    private final AnalyticsComponent component;

    public GenericAnalyticsManager(final AnalyticsComponent component) {
        this.component = component;
    }

    @Override
    public void addService(final AnalyticsService service) {
        services.add(service);
    }

    @Override
    public void stop() {
        Stream.of(services).forEach(AnalyticsService::stop);
    }

    @Override
    public void reset() {
        Stream.of(services).forEach(AnalyticsService::reset);
    }

    @Deprecated
    @Override
    public boolean isDisabled() {
        // Reads tracking permission, not the enabled flag that gates tracking, so this need not be
        // the opposite of isEnabled.
        return !component.getAnalyticsUseCase().isTrackingAllowed();
    }

    @Override
    public boolean isEnabled() {
        return component.getAnalyticsUseCase().isEnabled();
    }

    @Override
    public void trackEvent(final AnalyticEvent event) {
        // Checked on each call, so a change in the use case applies to the next event without
        // restarting services.
        if (!isEnabled()) return;
        for (final AnalyticsService service : services) {
            service.trackEvent(event);
        }
    }

    @Override
    public void trackScreen(final AnalyticScreen screen) {
        if (!isEnabled()) return;
        for (final AnalyticsService service : services) {
            service.trackScreen(screen);
        }
    }

    @Override
    public void start() {
        Stream.of(services).forEach(AnalyticsService::start);
    }
}
