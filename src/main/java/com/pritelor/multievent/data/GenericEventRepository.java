/*
 * Combines a network fetch through EventApi with local reads through EventStore, and uses
 * CacheRecordTable expiry to decide when to fetch first. observeEvents and observeRecentEvents
 * both run fetchIfNeeded before reading. observeEvents also keeps a replayed stream in
 * cachedEvents, which refresh clears.
 */
package com.pritelor.multievent.data;

import android.content.Context;

import com.pritelor.multievent.MEGConfig;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * Repository for Events that fetches events from the database and {@link EventApi}.
 */
public class GenericEventRepository implements EventRepository {

    private final CacheRecordTable cacheRecordTable;
    private final EventApi eventApi;
    private final EventStore eventStore;

    /**
     * Replaying stream of the last store read; null means the next observeEvents call opens a new
     * cursor.
     */
    private Flowable<EventDTO> cachedEvents;

    public GenericEventRepository(Context context, MEGConfig config) {
        cacheRecordTable = CacheRecordTable.getInstance(context);
        eventApi = new EventApi(context, config, cacheRecordTable);
        eventStore = new EventStore(context, CachePidTable.getInstance(context));
    }

    private Flowable<Boolean> fetchIfNeeded() {
        Flowable<Boolean> defaultValue = Flowable.just(false);
        // The expiry check and the fetch call happen when observeEvents is called, not on
        // subscription; the fetch result becomes the emitted flag, with false when it yields no
        // value.
        return cacheRecordTable.isExpired(eventApi.getRequestKey()) ?
                eventApi.fetch().toSingle(false).toFlowable() : defaultValue;
    }

    @Override
    public Flowable<EventDTO> observeEvents() {
        return fetchIfNeeded().flatMap((Function<Boolean, Publisher<? extends EventDTO>>) refreshNeeded -> {
            if (refreshNeeded || cachedEvents == null) {
                // cache() lets every later subscriber replay the same rows instead of opening
                // another cursor.
                cachedEvents = eventStore.loadEvents().cache();
            }
            return cachedEvents;
        });
    }

    @Override
    public Single<Boolean> refresh() {
        // Drop the cached events so the next observation reloads them from the store
        cachedEvents = null;
        return eventApi.fetch().toSingle(false);
    }

    @Override
    public Flowable<EventDTO> observeRecentEvents() {
        // Fetch if needed, then read all events from the local database
        return fetchIfNeeded().flatMap((Function<Boolean, Publisher<? extends EventDTO>>) aBoolean -> eventStore.loadAllEvents());
    }

}
