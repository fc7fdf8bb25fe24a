/*
 * Contract for turning analytics on or off and for setting the anonymous tracking flag.
 */
package com.pritelor.analytics2.domain;

public interface AnalyticsUseCase {

    void enable();
    void disable();
    boolean isTrackingAllowed();

    boolean isEnabled();

    void setTrackingEnabled(boolean enabled);
}
