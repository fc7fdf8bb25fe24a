/*
 * Event whose fields are fixed at construction; the Nav constructor takes the navigation path as
 * category and delegates to the three-string constructor.
 */
package com.pritelor.analytics.events;

import com.selbero.azimov.pojo.Nav;

/**
 * Generic analytic event, using the path as the category
 */
public class GenericAnalyticEvent implements AnalyticEvent {

    /**
     * Public and final, so readable directly but never reassigned.
     */
    public final String category;
    public final String action;
    public final String label;

    public GenericAnalyticEvent(final Nav nav, final String action, final String label) {
        // A null nav gives a null category instead of an exception.
        this(nav != null ? nav.getPath() : null, action, label);
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getAction() {
        return this.action;
    }

    public GenericAnalyticEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }
    
}
