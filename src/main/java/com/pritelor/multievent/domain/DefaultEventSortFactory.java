/*
 * Maps an EventSort type code to a comparator over EventDTOs: 1 by distance from a point, 2 by
 * title, 3 by getDate in reverse, and 0 or any other code by end date-time. Each comparator wraps
 * one from the comparators package and feeds it one field of each event.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.comparators.AlphabeticalComparator;
import com.pritelor.multievent.domain.comparators.DateComparator;
import com.pritelor.multievent.domain.comparators.DistanceComparator;
import com.pritelor.multievent.domain.comparators.ZonedDateTimeComparator;

import java.util.Comparator;
import java.util.Date;

/**
 * Generic factory for creating comparators that can be used to sort event dtos
 */
public class DefaultEventSortFactory implements EventSortFactory {

    @Override
    public Comparator<EventDTO> createComparator(final EventSort eventSort) {
        switch (eventSort.getType()) {
            case 1:
                // Type 1 needs coordinates, so only a DistanceEventSort works; a plain
                // EventSort(1) throws IllegalArgumentException.
                return createDistanceComparator(eventSort);
            case 2:
                return createAlphabeticalComparator();
            case 3:
                return createDateComparator();
            default:
                return createDateTimeComparator();
        }
    }

    private Comparator<EventDTO> createAlphabeticalComparator() {
        final AlphabeticalComparator comparator = new AlphabeticalComparator();
        return (lhs, rhs) -> comparator.compare(lhs.getTitle(), rhs.getTitle());
    }

    private Comparator<EventDTO> createDateComparator() {
        final DateComparator comparator = new DateComparator();
        return (lhs, rhs) -> {
            Date date = lhs.getDate();
            // The arguments are swapped, so this sorts in the reverse of DateComparator's order.
            return comparator.compare(rhs.getDate(), date);
        };
    }

    private Comparator<EventDTO> createDistanceComparator(EventSort sort) {
        if (sort instanceof DistanceEventSort) {
            DistanceEventSort eventSort = (DistanceEventSort) sort;
            return new DistanceComparator(eventSort.latitude, eventSort.longitude);
        }
        throw new IllegalArgumentException("DistanceComparator expects DistanceEventSort");
    }

    private Comparator<EventDTO> createDateTimeComparator() {
        final ZonedDateTimeComparator comparator = new ZonedDateTimeComparator();
        return (lhs, rhs) -> {
            // Compares lhs before rhs, so it keeps ZonedDateTimeComparator's own order; the date
            // grouping for type 0 then receives events already in this order.
            return comparator.compare(lhs.getEndDateTime(), rhs.getEndDateTime());
        };
    }
}
