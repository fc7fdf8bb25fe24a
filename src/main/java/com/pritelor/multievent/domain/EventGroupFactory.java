package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;

/**
 * Factory method for creating a transformation that groups a stream of {@link
 * com.pritelor.multievent.data.EventDTO}. The group membership is specified by the {@link
 * EventGroup} implementation and specified for each event using the provided {@link EventSort}
 * instance.
 */
public interface EventGroupFactory {

    /**
     * Create and return a transformer instance that can be applied to a {@link
     * io.reactivex.Flowable} emitting {@link com.pritelor.multievent.data.EventDTO}s.
     *
     * @param eventSort is the instance describing the current sorting mode.
     * @return a flowable transformer providing grouping of all elements using the same rules as
     * described in the {@link EventSort} instance.
     */
    FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createTransformer(
            EventSort eventSort);

}
