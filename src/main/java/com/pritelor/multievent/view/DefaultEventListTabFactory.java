/*
 * Builds a fixed pair of event list tabs, "all" then "recent", each titled from MEGSemantics. The
 * type strings must match the keys DefaultEventListPresenterFactory switches on, because
 * MEGFragmentPagerAdapter passes them on as the list_type argument.
 */
package com.pritelor.multievent.view;

import com.pritelor.multievent.MEGSemantics;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the {@link EventListTab}s present for Events.
 */
public class DefaultEventListTabFactory implements EventListTabFactory {
    private final MEGSemantics semantics;

    public DefaultEventListTabFactory(MEGSemantics semantics) {
        this.semantics = semantics;
    }

    @Override
    public List<EventListTab> createTabs() {
        List<EventListTab> tabs = new ArrayList<>();

        tabs.add(new EventListTab(semantics.getAllTitle(), "list_all"));
        tabs.add(new EventListTab(semantics.getRecentTitle(), "list_recent"));

        return tabs;
    }
}
