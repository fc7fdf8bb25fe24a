/*
 * Category, action and label that services forward for one tracked event.
 */
package com.pritelor.analytics.events;

/**
 * Analytic event
 */
public interface AnalyticEvent {

    String getCategory();
    String getLabel();
    String getAction();
}
