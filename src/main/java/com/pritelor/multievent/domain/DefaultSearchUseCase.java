package com.pritelor.multievent.domain;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.util.Util;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class DefaultSearchUseCase implements SearchUseCase {

    /**
     * Built once in the constructor and shared by every query, so searches reuse a single event
     * pipeline.
     */
    private final Flowable<EventDTO> events;

    public DefaultSearchUseCase(final MEGComponent component) {
        EventUseCase useCase = component.createEventUseCase();
        events = useCase.getEvents().cache();
    }

    /**
     * Check if a single term appears in any field that may be likely to be used for searching
     *
     * @param term A lower case term to search for
     * @param eventDTO The event dto
     */
    private boolean matchesQuery(final String term, final EventDTO eventDTO) {
        final String title = eventDTO.getTitle();
        final String city = eventDTO.getCity();

        // Check any of the elements if the query is contained in the value (case insensitive)
        return (Util.isNotEmpty(title) && title.toLowerCase().contains(term)) ||
               (Util.isNotEmpty(city) && city.toLowerCase().contains(term));
    }

    @Override
    public Publisher<EventDTO> apply(Flowable<String> upstream) {
        return upstream
                .filter((Predicate<String>) Util::isNotEmpty)
                .flatMap((Function) (Function<String, Flowable>) this::searchEvents);
    }

    public Flowable<EventDTO> searchEvents(String query) {
        // With the query lowered once here, "Paris" matches a city stored as "PARIS". term is the
        // final copy the lambda captures.
        query = query.toLowerCase();
        final String term = query;

        /* Search the events list if the query can be found in the title or city */
        return events.subscribeOn(Schedulers.io())
                     .filter((Predicate<EventDTO>) eventDTO -> matchesQuery(term, eventDTO));
    }
}
