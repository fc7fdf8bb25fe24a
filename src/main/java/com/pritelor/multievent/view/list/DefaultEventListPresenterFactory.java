/*
 * Chooses the presenter for a list fragment from the list_type argument set by
 * MEGFragmentPagerAdapter. list_recent gives the recent-events presenter, and any other value
 * gives the all-events presenter.
 */
package com.pritelor.multievent.view.list;

import android.os.Bundle;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.view.EventListPresenterFactory;

/**
 * Creates Event List Presenters based on the list type argument
 */
public class DefaultEventListPresenterFactory implements EventListPresenterFactory {
    private final MEGComponent component;

    public DefaultEventListPresenterFactory(MEGComponent component) {
        this.component = component;
    }

    @Override
    public MEGSortEventListPresenter createPresenter(Bundle arguments) {
        // Used when the bundle is null, or when the key is missing or null; for example, a
        // fragment created without arguments gets the all-events list.
        String type = "list_all";

        if (arguments != null) {
            type = arguments.getString("list_type", type);
        }

        switch (type) {
            case "list_recent":
                return new MEGRecentEventListPresenter(this.component);

            case "list_all":
            default:
                return new MEGAllEventListPresenter(this.component);
        }

    }
}
