package com.pritelor.multievent.view;

import java.util.List;

/**
 * Creates a list of {@link EventListTab}s available for events.
 */
public interface EventListTabFactory {
    /**
     * The order of the returned list is the order of the tabs and pager pages.
     */
    List<EventListTab> createTabs();
}
