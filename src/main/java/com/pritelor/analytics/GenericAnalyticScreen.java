/*
 * Screen with a fixed name: getScreenName returns the constructor argument unchanged, including
 * null, so services report it as given.
 */
package com.pritelor.analytics;

/**
 * Analytic screen identified by name
 */
public class GenericAnalyticScreen implements AnalyticScreen {

    private final String screenName;

    public GenericAnalyticScreen(final String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }
    
}
