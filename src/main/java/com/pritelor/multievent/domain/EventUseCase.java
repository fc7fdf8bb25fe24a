package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;

/**
 * A use case that supports the observation of events. This use case also allows sorting events
 * by the specified parameters.
 */
public interface EventUseCase {

    /**
     * @return an observable sequence of event dtos
     */
    Flowable<EventDTO> getEvents();

    /**
     * Refreshes the events.
     *
     * @return a {@link Single} emitting the result of the refresh.
     */
    Single<Boolean> refresh();

    /**
     * Get a stream of grouped events according to {@link EventSort}.
     *
     * @param eventSort represents the current sorting parameter.
     * @return a {@link io.reactivex.Flowable} that emits grouped flowables of {@link
     * com.pritelor.multievent.data.EventDTO}.
     */
    Flowable<GroupedFlowable<EventGroup, EventDTO>> getGroupedEvents(EventSort eventSort);

    /**
     * Query for event matching the specified event id
     */
    Maybe<EventDTO> findEvent(String eventId);

    /**
     * Returns the events whose id equals eventId. DefaultEventUseCase returns without any query
     * when the id is null or empty.
     */
    Flowable<EventDTO> findEvents(String eventId);
}
