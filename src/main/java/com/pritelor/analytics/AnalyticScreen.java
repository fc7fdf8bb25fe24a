/*
 * Supplies the name a screen is tracked under by analytics services.
 */
package com.pritelor.analytics;

/**
 * Analytic screen
 */
public interface AnalyticScreen {

    String getScreenName();

}
