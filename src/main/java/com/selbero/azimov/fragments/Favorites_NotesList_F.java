/*
 * Shows favorited and noted items as one scrolling list built from a MergeAdapter with sections
 * for events, event types, venues and, when allowed, attendees. Each section has its own loader
 * whose id is a distinct bit. restartLoader records the started ids in loadFlags, and
 * onLoadFinished swaps each cursor into its adapter and clears that bit, revealing the list once
 * every bit is clear. Note changes, favorite changes and resume all run that restart, while
 * registration changes only redraw event rows. The bus subscriptions rely on the base class
 * registering in onResume and unregistering in onPause.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Notes and favorites list
 */
public class Favorites_NotesList_F extends Favorites_List_F {

    private EventAdapter eventAdapter;
    private IndexWithSubtitlesAdapter indexAdapter;
    private VenueAdapter venueAdapter;
    private AttendeeAdapter attendeeAdapter;
    /**
     * Set in onLoadFinished once any section's cursor has at least one row; cleared at the start
     * of each restart.
     */
    private boolean hasResults;
    /**
     * These constants are both loader ids and loadFlags bits, so each must be a distinct power of
     * two; with all four started, loadFlags is 1|2|4|8 = 15.
     */
    private static final int EVENTS = 1;
    private static final int INDEX = 2;
    private static final int VENUE = 4;
    private static final int ATTENDEES = 8;

    private LoaderManager loaderManager;
    /**
     * Bitmask of loaders started by the last restartLoader that have not yet delivered; zero means
     * the current round is complete.
     */
    private int loadFlags;

    /**
     * Passed to every NoteFavorites loader; setupContent replaces it with the "type" argument,
     * which leaves it null when the arguments lack that key.
     */
    private String[] typeFilters = new String[0];

    @Override
    public String getTbaTitle() {
        // Replaces the base class titles taken from the arguments with fixed string resources.
        return getString(R.string.no_notes_title);
    }

    @Override
    public String getTbaSubtitle() {
        return getString(R.string.no_notes_subtitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = LoaderManager.getInstance(this);
    }

    @Subscribe
    public void onNoteChanged(NoteFavorites.OnNoteChanged event) {
        restartLoader();
    }

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged event) {
        // Only redraws the event rows without reloading; the adapter is still null if setupContent
        // has not run.
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mergeAdapter is null until setupContent has run, so resume reloads only once the
        // adapters exist; super.onResume has already registered on the bus and applied the login
        // guard.
        if (mergeAdapter != null) {
            restartLoader();
        }
    }

    @Override
    public void setupContent() {
        // Adapters are built once per instance; later calls only restart the loaders at the end.
        if (mergeAdapter == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                typeFilters = bundle.getStringArray("type");
            }

            prepareAdapters();
            // Adapters are added in the order events, index, venues, attendees, which is the order
            // of the sections in the list.
            mergeAdapter = new MergeAdapter();

            // events
            eventAdapter = FavoritesEventsAdapter.create(getActivity(), null, view -> {
                // Builds an Event from the serial stored on the tapped row and hands it to
                // ReplaceInfoUtil.refreshObject.
                long serial = EventAdapter.getEventSerial(view);
                final Event event = new Event(serial);
                ReplaceInfoUtil.refreshObject(event);
            }, null);
            eventAdapter.setGroupByTime(true);
            eventAdapter.setCompactDate(false);
            mergeAdapter.addAdapter(eventAdapter);

            // index
            indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), true, null);
            // With the default header the index shows a single subtitle header; otherwise column
            // headers and tier headers follow their own config flags.
            if (CONFIG.favNotesIndexUseDefaultHeader()) {
                indexAdapter.setUseSubtitleColumns(false);
                indexAdapter.setSubtitleKey(SEMANTICS.searchIndexHeaderM());
            } else {
                indexAdapter.setUseSubtitleColumns(CONFIG.favoritesIndexShowAutoHeader());
                indexAdapter.setShowHeaders(CONFIG.favoritesIndexShowTierHeader());
            }
            mergeAdapter.addAdapter(indexAdapter);

            // venue stuff
            venueAdapter = new VenueAdapter(this, null);
            venueAdapter.setFilterText(SEMANTICS.searchVenueHeaderM());
            mergeAdapter.addAdapter(venueAdapter);

            // attendee stuff
            if (canShowAttendees()) {
                createAttendeeAdapter();
            }

            setListAdapter(mergeAdapter);
            // The list stays hidden until onLoadFinished sees every started loader deliver.
            setListShown(false);
        }

        restartLoader();
    }

    /**
     * Whether the attendee section is shown in this list; if true the attendee adapter is added
     * and attendees are loaded.
     *
     * @return true if the attendee database is ready and the attendee list may be viewed
     */
    public boolean canShowAttendees() {

        final AttendeeApi api = AttendeeApi.getInstance();
        return api.isDbReady() && api.canViewAttendeeList();

    }

    private void createAttendeeAdapter() {
        // Guards against adding the attendee section to the merge adapter twice.
        if (attendeeAdapter == null) {
            attendeeAdapter = new AttendeeAdapter(getActivity());
            attendeeAdapter.setQuery(SEMANTICS.attendeeListAttendeesTitle());
            mergeAdapter.addAdapter(attendeeAdapter);
        }
    }

    @Override
    protected void restartLoader() {
        // Each round starts clean, so results and pending bits from an earlier round do not carry
        // into this one.
        hasResults = false;
        loadFlags = 0;

        // When the fragment is not attached no loader starts and loadFlags stays 0.
        if (isAdded()) {
            loaderManager.restartLoader(EVENTS, null, this);
            loadFlags |= EVENTS;

            loaderManager.restartLoader(INDEX, null, this);
            loadFlags |= INDEX;

            loaderManager.restartLoader(VENUE, null, this);
            loadFlags |= VENUE;

            // The attendee bit is cleared whether or not attendeeAdapter exists, so this condition
            // need not agree with the one in setupContent that created the adapter.
            if (canShowAttendees()) {
                loaderManager.restartLoader(ATTENDEES, null, this);
                loadFlags |= ATTENDEES;
            }


        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        Loader<Cursor> loader;

        switch (id) {
            case EVENTS:
                // Every loader gets the same typeFilters, so all sections are filtered alike.
                loader = NoteFavorites.createEventLoader(getActivity(), typeFilters);
                break;

            case INDEX:
                loader = NoteFavorites.createEventTypeLoader(getActivity(), typeFilters);
                break;

            case VENUE:
                loader = NoteFavorites.createVenueLoader(getActivity(), typeFilters);
                break;

            case ATTENDEES:
                loader = NoteFavorites.createAttendeeLoader(getActivity(), typeFilters);
                break;
            default:
                // Unknown ids get an empty loader rather than null.
                loader = SqlCursorLoader.createEmpty(getAppContext());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case EVENTS:
                eventAdapter.swapCursor(cursor);
                // XOR clears the bit that restartLoader set; a further delivery from the same
                // loader within one round would set it again.
                loadFlags ^= EVENTS;
                break;

            case INDEX:
                indexAdapter.swapCursor(cursor);
                loadFlags ^= INDEX;
                break;

            case VENUE:
                venueAdapter.swapCursor(cursor);
                loadFlags ^= VENUE;
                break;

            case ATTENDEES:
                // attendeeAdapter is null when attendees became viewable only after setupContent
                // ran; the cursor is then not shown, but the bit is still cleared.
                if (attendeeAdapter != null) {
                    attendeeAdapter.swapCursor(cursor);
                }
                loadFlags ^= ATTENDEES;
                break;
        }

        // Example: events empty and venues with 3 rows makes hasResults true, and it stays true
        // for the rest of the round.
        hasResults |= (cursor != null && cursor.getCount() > 0);
        // Example with attendees: 15, then 14 after events, 12 after index, 8 after venues and 0
        // after attendees; only then is the list shown.
        if (loadFlags == 0) {
            // setListShown and setEmptyViewVisible go through the base overrides, which show the
            // login empty view instead when a login is required and missing.
            setListAdapter(mergeAdapter);
            setListShown(true);
            setEmptyViewVisible(hasResults);
        }
    }

    @Subscribe
    public void onStatusChange(FavoriteChange noteChange) {
        // The base reloadData calls restartLoader, which here is the multi-loader version above.
        reloadData();
    }

    @Override
    protected SqlCursorLoader createListLoader() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public Drawable createMegaphoneDrawable() {
        // With no drawable, the login empty view configured by the base class gets a null icon
        // through getEmptyViewIcon.
        return null;
    }
}
