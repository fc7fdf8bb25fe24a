/*
 * Exposes the repository's event stream to callers and adds sorting, grouping and lookup by id.
 * Events are sorted by a comparator from the sort factory before a group transformer from the
 * group factory is applied, so each group keeps the sorted order.
 */
package com.pritelor.multievent.domain;

import android.text.TextUtils;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Predicate;

public class DefaultEventUseCase implements EventUseCase {

    private final EventSortFactory sortFactory;
    private final MEGComponent component;

    public DefaultEventUseCase(MEGComponent component) {
        this.component = component;
        // The sort factory is created once here, while the group factory is requested anew on each
        // getGroupedEvents call.
        this.sortFactory = this.component.createEventSortFactory();
    }

    @Override
    public Flowable<EventDTO> getEvents() {
        return component.getEventRepository().observeEvents();
    }

    @Override
    public Single<Boolean> refresh() {
        return component.getEventRepository().refresh();
    }

    @Override
    public Flowable<GroupedFlowable<EventGroup, EventDTO>> getGroupedEvents(final EventSort sort) {
        return getSortedEvents(sort).compose(component.createEventGroupFactory().createTransformer(sort));
    }

    public Flowable<EventDTO> getSortedEvents(final EventSort sort) {
        // sorted buffers every event and emits only after the repository stream completes.
        return getEvents().sorted(sortFactory.createComparator(sort));
    }

    @Override
    public Maybe<EventDTO> findEvent(String eventId) {
        return component.getEventRepository()
                        .observeEvents()
                        .filter((Predicate<EventDTO>) eventDTO -> eventId.equals(eventDTO.getId()))
                        .firstElement();
    }

    @Override
    public Flowable<EventDTO> findEvents(String eventId) {
        // A null or empty id gives an empty stream; otherwise the stream holds at most one event,
        // the first with that id.
        if (TextUtils.isEmpty(eventId))
            return Flowable.empty();

        return component.getEventRepository()
                        .observeEvents()
                        .filter((Predicate<EventDTO>) eventDTO -> eventId.equals(eventDTO.getId()))
                        .firstElement()
                        .toFlowable();
    }
}
