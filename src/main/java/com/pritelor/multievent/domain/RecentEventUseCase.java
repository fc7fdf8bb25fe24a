package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;

/**
 * A use case representing a query for recently observed events.
 */
public interface RecentEventUseCase {

    /**
     * Fetch a list of recently queried events.
     *
     * @return a {@link Flowable} of query results.
     */
    Flowable<EventDTO> getEvents();

    /**
     * Trigger a refresh of the event repository.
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

}
