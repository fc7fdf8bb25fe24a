/*
 * Builds a search results list as a stack of sections in one merged adapter: events per group,
 * index entries per group, venues and attendees, each fed by its own cursor loader.
 * addResultsAdapter creates the sections allowed by configuration. restartLoader starts one loader
 * per section, with ids 100+i for event groups, 200 for venues, 300+i for index groups and 400 for
 * attendees. createSearchLoader turns each id into a query, and onLoadFinished routes the cursor
 * back to the adapter with the same id. The arrays eventIds and indexIds are shared by all these
 * steps, so sections must be added before loaders are restarted, and bus events arrive only
 * between onStart and onStop.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.screen.search.results.analytics.SearchTrackEvent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen implementation with different sections
 *
 */
public class Search_List_F extends AbsSearchList_F {

  // venue
  protected VenueAdapter venueAdapter = null;
  // index
  protected List<IndexWithSubtitlesAdapter> indexAdapters;
  // index group names
  protected String[] indexIds;
  // true when the index sections are real group names
  private boolean indexGroupsFiltered;
  // events
  private List<EventAdapter> eventAdapters = null;
  // attendees search
  private AttendeeAdapter attendeeAdapter;
  // The scope id to use for the creation of the loaders
  private Long scopeId = -1L;

  /**
   * Add a section for attendee search results
   */
  private void addAttendeeSection(MergeAdapter adapter) {
    attendeeAdapter = new AttendeeAdapter(getActivity());
    adapter.addAdapter(attendeeAdapter);
  }

  /**
   * Is attendee search enabled?
   */
  private boolean isAttendeeSearchEnabled() {
    // Both conditions must hold, so the configuration flag alone is not enough when the local
    // attendee database is absent. restartLoader checks this again, so the result can differ from
    // the one seen when the sections were built.
    return CONFIG.enableAttendeeSearch()
        && AttendeeApi.getInstance().isDbPresent();
  }

  /**
   * Event group names
   */
  private String[] eventIds;
  // true when the event sections are real group names
  private boolean eventGroupsFiltered;

  /**
   * Add sections for events
   */
  private void addEventSection(MergeAdapter adapter) {
    // get list of event groups
    if (CONFIG.searchShowEventCategory()) {
      eventIds = Event.getGroupNames(getActivity());
    } else {
      eventIds = null;
    }

    // Set before the default fallback below, so later steps can tell a real group name from the
    // placeholder header. Example: group names {"Talks","Workshops"} give true and two sections; a
    // null or empty result gives false and one section titled with the default header.
    eventGroupsFiltered = eventIds != null && eventIds.length > 0;
    // if empty use default
    if (eventIds == null || eventIds.length == 0) {
      eventIds = new String[]{SEMANTICS.searchEventHeaderM()};
    }

    // use all
    eventAdapters = new ArrayList<EventAdapter>(eventIds.length);
    // Section i of this loop is served by loader id 100 + i, so eventIds and eventAdapters must
    // stay in the same order; two groups give loaders 100 and 101.
    for (int i = 0; i < eventIds.length; i++) {
      // init
      EventAdapter eventAdapter = EventAdapter.create(getActivity(), null, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The serial is read back from the clicked row view, so one listener serves every row of
          // every event group.
          long serial = EventAdapter.getEventSerial(view);
          new Event(serial).openInNavigation();
        }
      }, null);
      eventAdapter.setCompactDate(true);
      eventAdapter.setShowHeaders(true);
      eventAdapter.setHeaderEnabled(false);

      // add to lists
      eventAdapters.add(eventAdapter);
      adapter.addAdapter(eventAdapter);
    }
  }

  /**
   * Add sections for index
   */
  protected void addIndexSections(MergeAdapter adapter) {
    // get list of index groups
    if (CONFIG.searchShowEventTypeCategory()) {
      indexIds = Index.groupNames();
    } else {
      indexIds = null;
    }

    // Same scheme as events: false means the single section carries the default header and its
    // loader runs without a group filter.
    indexGroupsFiltered = indexIds != null && indexIds.length > 0;
    // if empty use default
    if (indexIds == null || indexIds.length == 0) {
      indexIds = new String[]{SEMANTICS.searchIndexHeaderM()};
    }

    // use all
    indexAdapters = new ArrayList<IndexWithSubtitlesAdapter>(indexIds.length);
    // Index section i is served by loader id 300 + i, matching indexIds[i].
    for (int i = 0; i < indexIds.length; i++) {
      // init
      IndexWithSubtitlesAdapter indexAdapter = new IndexWithSubtitlesAdapter(getActivity(), true, null);
      indexAdapter.setHeaderEnabled(false);

      // add to lists
      indexAdapters.add(indexAdapter);
      adapter.addAdapter(indexAdapter);
    }
  }

  /**
   * Add section for venues
   */
  protected void addVenueSection(MergeAdapter adapter) {
    venueAdapter = new VenueAdapter(this, null);
    venueAdapter.setHeaderEnabled(false);
    adapter.addAdapter(venueAdapter);
  }

  @Override
  protected int getMinQueryLength() {
    return CONFIG.searchMinChar();
  }

  /**
   * Registration event
   */
  @Subscribe
  public void onRegistrationStateChanged(
      RegistrationSession.OnRegistrationStateChanged event) {
    	
    // Nothing happens if event search is disabled or the sections were never built; otherwise each
    // event section is told to rebind its rows after a registration change.
    if (eventAdapters != null && !eventAdapters.isEmpty()) {
      for (BaseAdapter eventAdapter : eventAdapters) {
        eventAdapter.notifyDataSetChanged();
      }
    }
  }

  @Subscribe
  public void onSearchTextAvailable(AbsSearchList_F.SearchTextAvailable event) {
    // do forced search
    onSearchTextChanged(event);
  }

  @Override
  public void onStart() {
    super.onStart();
    // register for bus events
    BusProvider.register(this);
  }

  @Override
  public void onStop() {
    // unregister from bus events
    BusProvider.unregister(this);
    // Unregistering before the superclass stop mirrors the order in onStart, so no bus events are
    // handled once the fragment is stopping.
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (getArguments() != null) {
      // A fragment recreated by the system is built without newInstance, so scopeId is read back
      // from the arguments here. It is read before the superclass call so the value is already set
      // for anything that call starts.
      scopeId = getArguments().getLong("scopeId", -1L);
    }
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Init
   */
  public static Search_List_F newInstance(long scopeId) {
    Search_List_F fragment = new Search_List_F();
    fragment.scopeId = scopeId;
    Bundle args = new Bundle();
    // The id is stored in the arguments so it survives recreation; the field is also set directly
    // so it can be used at once.
    args.putLong("scopeId", scopeId);
    fragment.setArguments(args);
    return fragment;
  }

  /*
   * Abstract methods
   */

  @Override
  protected void addResultsAdapter(MergeAdapter adapter) {
    // add sections
    if (CONFIG.enableEventSearch()) {
      addEventSection(adapter);
    }
    if (CONFIG.enableIndexSearch()) {
      addIndexSections(adapter);
    }
    if (CONFIG.enableVenueSearch()) {
      addVenueSection(adapter);
    }
    if (isAttendeeSearchEnabled()) {
      addAttendeeSection(adapter);
    }
  }

  // Loader ids
  // 100: events
  // 200: venue
  // 300: index
  // 400: attendees

  @Override
  protected SqlCursorLoader createSearchLoader(int id, String query) {
    // An empty query returns an empty loader, so every section is cleared instead of being
    // queried.
    if (TextUtils.isEmpty(query)) {
      return SqlCursorLoader.createEmpty(getContext());
    } else {
      String group = null;
      String excluded[] = null;
    	// events
      if (id >= 100 && id < 200) {
        // Example: with groups {"Talks","Workshops"}, id 101 filters by "Workshops"; with only the
        // placeholder header, group stays null and all matching events are returned.
        group = eventGroupsFiltered ? eventIds[id - 100] : null;
        return Search.getEventLoader(getActivity(), query, scopeId, group);
      // venue
      } else if (id == 200) {
        return Search.getVenueLoader(getActivity(), "", "", query);
      // attendees
      } else if (id == 400) {
          // Id 400 is tested before the id >= 300 branch because it would otherwise fall into the
          // index range.
          return Attendee.getSearchLoader(getContext(), query);
      // index
      } else if (id >= 300) {
        group = indexGroupsFiltered ? indexIds[id - 300] : null;

        // If we are not currently logged in, remove the preconfigured index types
        // that should be hidden if we are not logged in.
        if (!AttendeeApi.getInstance().hasSyncAccount()) {
          // When there is no sync account, the configured display types are excluded from index
          // results.
          excluded = CONFIG.excludedIndexDisplayTypesNonLoggedIn();
        }

        // If we have voting active, exclude all other types except for voting
        VotingConfiguration voting = new VotingConfiguration();
        if (voting.isVotingEnabled()) {
          // When voting is enabled, this replaces any logged-out exclusion list with one holding
          // only the voting id.
          excluded = new String[]{voting.getVotingId()};
        }

        return Search.getEventTypeLoader(getActivity(), query, scopeId, group, excluded);
      }
    }

    // error in loader id
    return null;
  }

  @Override
  protected void restartLoader(Bundle bundle) {
    // search loaders
    if (CONFIG.enableEventSearch()) {
      // Uses eventIds.length, which addEventSection set, so exactly one loader starts per event
      // section.
      for (int i = 0; i < eventIds.length; i++) {
        getLoaderManager().restartLoader(100 + i, bundle, this);
      }
    }
    if (CONFIG.enableVenueSearch()) {
      getLoaderManager().restartLoader(200, bundle, this);
    }
    if (CONFIG.enableIndexSearch()) {
      for (int i = 0; i < indexIds.length; i++) {
        getLoaderManager().restartLoader(300 + i, bundle, this);
      }
    }
    if (isAttendeeSearchEnabled()) {
		// isAttendeeSearchEnabled is evaluated again here. If the database appeared only after the
		// sections were built, no attendee section exists, so loader 400 is not started.
		if (attendeeAdapter != null) {
			getLoaderManager().restartLoader(400, bundle, this);
		}
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // ignore if not attached
    if (!isAdded() || data == null) {
      // Results that arrive after the fragment has detached, or that carry no cursor, are dropped.
      return;
    }

    // depending on loader update adapter
    int id = loader.getId();
    if (id >= 100 && id < 200) {
      int eventIndex = id - 100;
      // The section title combines the result count with the group name, for example the count and
      // "Workshops" for loader 101.
      eventAdapters.get(eventIndex).setSectionTitle(
          getResultsLabel(data.getCount(), eventIds[eventIndex]));
      eventAdapters.get(eventIndex).setLoading(false);
      eventAdapters.get(eventIndex).changeCursor(data);
      // Each finished loader sends its own tracking event, labelled by section type with its
      // result count, so a query over two event groups tracks "session" twice.
      trackSearch("session", data.getCount());
    } else if (id == 200) {
      // Venues get their count label through setFilterText rather than a section title.
      venueAdapter.setFilterText(getResultsLabel(data.getCount(),
          SEMANTICS.searchVenueHeaderM()));
      venueAdapter.setLoading(false);
      venueAdapter.changeCursor(data);
      trackSearch("venue", data.getCount());
    } else if (id == 400) {
      attendeeAdapter.setQuery(getResultsLabel(data.getCount(), SEMANTICS.attendeeSearchHeader()));
      attendeeAdapter.changeCursor(data);
      trackSearch("attendee", data.getCount());
    } else if (id >= 300) {
      int index = id - 300;
      // Subtitle columns are switched off, and the count label is passed as this section's
      // subtitle key.
      indexAdapters.get(index).setUseSubtitleColumns(false);
      indexAdapters.get(index).setSubtitleKey(getResultsLabel(data.getCount(), indexIds[index]));
      indexAdapters.get(index).setLoading(false);
      indexAdapters.get(index).changeCursor(data);
      trackSearch("entity", data.getCount());
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // remove cursor
    int id = loader.getId();
    if (id >= 100 && id < 200) {
      EventAdapter eventAdapter = eventAdapters.get(id - 100);
      if (eventAdapter != null) {
        // A null cursor detaches the reset loader's data from its section.
        eventAdapter.changeCursor(null);
      }
    } else if (id == 200) {
      if (venueAdapter != null) {
        venueAdapter.changeCursor(null);
      }
    } else if (id == 400) {
      if (attendeeAdapter != null) {
        attendeeAdapter.changeCursor(null);
      }
    } else if (id >= 300) {
      IndexWithSubtitlesAdapter relatedAdapter = indexAdapters
          .get(id - 300);
      if (relatedAdapter != null) {
        relatedAdapter.changeCursor(null);
      }
    }
  }

  protected void trackSearch(String type, int nResults) {
    // The check is strictly greater than the minimum, so a query exactly getMinQueryLength long is
    // not tracked. With a minimum of 3, "abc" is skipped and "abcd" is tracked.
    if (searchText.length() > getMinQueryLength()) {
      Product.getInstance().getAppComponent(AnalyticsComponent.class).getTrackUseCase().track(
          new SearchTrackEvent(searchText, type, nResults), SearchTrackHolder.INSTANCE);
    }
  }
}
