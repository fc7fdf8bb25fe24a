/*
 * Contract for turning a list fragment's argument bundle into the sort-aware presenter for that
 * list.
 */
package com.pritelor.multievent.view;

import android.os.Bundle;

import com.pritelor.multievent.view.list.MEGSortEventListPresenter;

/**
 * Creates event list presenters
 */
public interface EventListPresenterFactory {
    MEGSortEventListPresenter createPresenter(Bundle argument);
}
