/*
 * Immutable pairing of a tab's display title with the list type string that selects its presenter.
 */
package com.pritelor.multievent.view;

/**
 * Data model for a list tab
 */
public class EventListTab {
    private final String title;
    private final String type;

    public EventListTab(String title, String type) {
        this.title = title;
        this.type = type;
    }

    String getTitle() {
        return title;
    }

    String getType() {
        return type;
    }
}
