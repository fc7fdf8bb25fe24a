/*
 * Selects events whose getDate falls after a cut-off derived from the injected Calendar and the
 * configured recently-viewed limit, then sorts them and optionally groups them. Reads go through
 * observeRecentEvents, so each call reads the store freshly instead of using the replayed list
 * from observeEvents.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Predicate;

import java.util.Calendar;
import java.util.Date;

/**
 * Generic use case supporting the observation of recent events.
 */
public class DefaultRecentEventUseCase implements RecentEventUseCase {

    private final EventSortFactory sortFactory;
    private final EventGroupFactory groupFactory;
    private final MEGComponent component;
    private final Calendar calendar;

    public DefaultRecentEventUseCase(MEGComponent component, Calendar calendar) {
        this.component = component;
        this.calendar = calendar;
        sortFactory = this.component.createEventSortFactory();
        groupFactory = this.component.createEventGroupFactory();
    }

    @Override
    public Flowable<EventDTO> getEvents() {
        // Type 3 orders the results by getDate through DefaultEventSortFactory.
        return getRecentEvents(new EventSort(3));
    }

    @Override
    public Single<Boolean> refresh() {
        return component.getEventRepository().refresh();
    }

    public Flowable<EventDTO> getRecentEvents(final EventSort sort) {

        // Resolve a cut off date relative to the time of the provided calendar
        final long millis = component.getConfig().getRecentlyViewedLimitMillis();
        // The cut-off is fixed when this method is called. Example: a calendar at 10,000,000 ms
        // and a limit of 3,600,000 ms give a cut-off of 6,400,000 ms.
        final long timeInMillis = calendar.getTimeInMillis() - millis;

        final Date date = new Date(timeInMillis);

        return component.getEventRepository().observeRecentEvents()
                        .filter((Predicate<EventDTO>) eventDTO -> {
                            final Date referenceDate = eventDTO.getDate();
                            // Events without a date, or dated exactly at the cut-off, are dropped.
                            return referenceDate != null && referenceDate.after(date);
                        })
                        .sorted(sortFactory.createComparator(sort));
    }

    @Override
    public Flowable<GroupedFlowable<EventGroup, EventDTO>> getGroupedEvents(EventSort sort) {
        return getRecentEvents(sort).compose(groupFactory.createTransformer(sort));
    }
}
