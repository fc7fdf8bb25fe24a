/*
 * Contract that turns either an event group or a single event into a view model for the list.
 */
package com.pritelor.multievent.view;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.EventGroup;

/**
 * Interface for creating ViewModels
 */
public interface EventViewModelFactory {
    MEGViewModel createViewModel(EventGroup group);
    MEGViewModel createViewModel(EventDTO events);
}
