package com.pritelor.multievent.data;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Gives events as streams; refresh() reports success or failure through its Boolean value.
 */
public interface EventRepository {

    /**
     * Observes recent events
     * @return the stream of recent event
     */
    Flowable<EventDTO> observeRecentEvents();

    /**
     * Observes an event
     * @return the stream of events
     */
    Flowable<EventDTO> observeEvents();

    /**
     * Refreshes the list of events
     * @return true if the refresh was successful, false otherwise
     */
    Single<Boolean> refresh();

}
