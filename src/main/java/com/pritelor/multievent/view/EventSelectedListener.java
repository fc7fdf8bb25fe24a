package com.pritelor.multievent.view;

/**
 * Interface for selecting an Event
 */
public interface EventSelectedListener {
    /**
     * Receives the view model of the chosen event.
     */
    void onEventSelected(EventViewModel vm);
}
