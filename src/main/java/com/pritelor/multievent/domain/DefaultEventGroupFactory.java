package com.pritelor.multievent.domain;

import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.comparators.AlphabeticalComparator;
import com.pritelor.multievent.domain.comparators.ZonedDateTimeComparator;
import com.selbero.azimov.util.Util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Function;

import java.util.Comparator;

import org.reactivestreams.Publisher;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * EventSort type 0 groups by date section, type 2 by first letter of the title, and every other
 * type into one group with a null key.
 */
public class DefaultEventGroupFactory implements EventGroupFactory {

    /**
     * Provides the current time in a given time zone, so that dates can be compared as
     * {@link LocalDate}s.
     */
    public interface ZonedDateTimeProvider {

        /**
         * Resolve the current date and time in the provided {@link ZoneId}.
         *
         * @param zoneId is the {@link ZoneId} that should be used to resolve the date.
         * @return a {@link ZonedDateTime} that represents the current time in the provided {@link
         * ZoneId}.
         */
        ZonedDateTime atZone(ZoneId zoneId);

    }

    private final MEGSemantics semantics;
    private final ZonedDateTimeProvider zonedDateTimeProvider;

    public DefaultEventGroupFactory(
            MEGSemantics semantics,
            ZonedDateTimeProvider zonedDateTimeProvider) {
        this.semantics = semantics;
        this.zonedDateTimeProvider = zonedDateTimeProvider;
    }

    private Function<EventDTO, EventGroup> createLetterGroupFunction() {
        // One "#" instance serves all titles not starting with a letter. Letter groups are created
        // per event but still compare equal, since equals checks name and order.
        final EventGroup otherGroup = new EventGroup("#");
        return eventDTO -> {
            final String title = eventDTO.getTitle();

            // Only a non-empty title can be grouped by its first character
            if (Util.isNotEmpty(title)) {
                // Only a single char is inspected. A title starting with a letter outside the BMP
                // begins with a surrogate, which is not a letter, so it falls into "#".
                final char careChar = title.charAt(0);

                // Check if it is a letter, otherwise place in # group
                if (Character.isLetter(careChar)) {
                    // Upper-casing puts "apple" and "Apple" into the same "A" group. It uses the
                    // default locale.
                    return new EventGroup(String.valueOf(careChar).toUpperCase());
                } else {
                    return otherGroup;
                }
            } else {

                // Events without a title get a null group key
                return null;
            }
        };
    }

    /**
     * All letter groups have order 0, so EventGroup.compareTo cannot order them; the name
     * comparator does it instead.
     */
    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>>
    createAlphabeticalTransformer() {
        return flowable -> flowable
                .groupBy(createLetterGroupFunction())
                .sorted(createGroupComparator());
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>>
    createDateTransformer() {
        // The order values 0 to 3 fix the section sequence featured, current, upcoming, past.
        // compareTo looks only at these numbers.
        final EventGroup featuredGroup = new EventGroup(semantics.getSectionFeatured(), 0);
        final EventGroup todayGroup = new EventGroup(semantics.getSectionCurrent(), 1);
        final EventGroup upcomingGroup = new EventGroup(semantics.getSectionUpcoming(), 2);
        final EventGroup recentGroup = new EventGroup(semantics.getSectionPast(), 3);

        return flowable -> flowable
                .groupBy(event -> {
                    // Featured events skip the date checks entirely and always land in the first
                    // section.
                    if (event.isFeatured()) {
                        return featuredGroup;
                    } else {
                        // It is important NOT to compare the event dates directly; events will
                        // shift relative to today's date depending on the timezone so EST can
                        // display a different date than PST. We therefore resolve two LocalDates
                        // that represent moments in time relative to today's and the event's
                        // timezone.
                        final LocalDate currentLocalDate = zonedDateTimeProvider
                                .atZone(event.getTimeZone()).toLocalDate();
                        final LocalDate endLocalDate = event.getEndDateTime().toLocalDate();
                        if (endLocalDate.compareTo(currentLocalDate) < 0) {
                            return recentGroup;
                        } else if (event.getStartDateTime().toLocalDate().compareTo(currentLocalDate) > 0) {
                            return upcomingGroup;
                        } else {
                            return todayGroup;
                        }
                    }
                })
                .flatMap((Function) ((Function<GroupedFlowable, Publisher>) eventDTOGroupedFlowable -> {
                    // Only the past section is re-sorted. Every other group passes through in the
                    // order produced by the upstream comparator.
                    if (eventDTOGroupedFlowable.getKey().equals(recentGroup)) {

                        // Sort the events by end date so we'll get the most recent event first on
                        // the past events section. Before re-emitting the grouped flowable, change
                        // the group so all events will be aggregated.
                        return eventDTOGroupedFlowable
                                .sorted((Comparator<EventDTO>) (e1, e2) ->
                                        new ZonedDateTimeComparator().compare(e2.getEndDateTime(),
                                                e1.getEndDateTime()))
                                .map(EventDtoPassThrough.INSTANCE)
                                .groupBy(new GroupConstantFunction(recentGroup));
                    }
                    return Flowable.just(eventDTOGroupedFlowable);
                }))
                // Sort the groups
                .sorted((Comparator<GroupedFlowable>) (eventDTOGroupedFlowable, eventDTOGroupedFlowable2) ->
                        ((EventGroup) eventDTOGroupedFlowable.getKey())
                                .compareTo((EventGroup) eventDTOGroupedFlowable2.getKey()));
    }

    // By default, place everything in a single group
    private FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>>
    createNoOpTransformer() {
        return flowable -> flowable
                .groupBy(event -> null);
    }

    @Override
    public FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createTransformer(
            EventSort eventSort) {
        // These codes match DefaultEventSortFactory, so distance sort (1) and date sort (3) get no
        // sections.
        switch (eventSort.getType()) {
            case 0:
                return createDateTransformer();
            case 2:
                return createAlphabeticalTransformer();
            default:
                return createNoOpTransformer();
        }
    }

    private Comparator<GroupedFlowable<EventGroup, EventDTO>> createGroupComparator() {
        final AlphabeticalComparator comparator = new AlphabeticalComparator();
        // Groups are ordered by name, not by the order field.
        // The null-key group of untitled events is placed last.
        return (o1, o2) -> {
            if (o1.getKey() == null || o2.getKey() == null) {
                return o1.getKey() == null ? (o2.getKey() == null ? 0 : 1) : -1;
            }
            return comparator.compare(o1.getKey().getName(), o2.getKey().getName());
        };
    }
}
