/*
 * Event tab of the search screen, using loader id 100. Its EventAdapter shows compact dates
 * without headers. A row click opens the Event by its serial and reports it to onResultSelected.
 * The tab listens on the event bus for registration changes and redraws its rows when one arrives.
 * Finished cursors go to the adapter, and the search is tracked as "session".
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.SqlCursorLoader;

public class EventSearchResults_Fragment extends BaseSearchResultsFragment
{
    private EventAdapter adapter = null;

    @Override
    protected void restartLoader(Bundle args)
    {
        // Id 100 must match createSearchLoader, onLoadFinished and onLoaderReset.
        getLoaderManager().restartLoader(100, args, this);
    }

    @Override
    protected RowAdapter createAdapter()
    {
        adapter = EventAdapter.create(getActivity(), null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A serial of -1 ignores the click; any other serial opens the event in navigation
                // and is tracked.
                long id = EventAdapter.getEventSerial(v);

                // track search selection
                if (id != -1)
                {
                    final Event event = new Event(id);
                    event.openInNavigation();

                    onResultSelected(event);
                }
            }
        }, null);

        adapter.setCompactDate(true);
        adapter.setHeaderEnabled(false);

        return adapter;
    }

    @Override
    public Drawable getEmptyImage()
    {
        return Theme.loadDrawable("search_empty_event_image", true);
    }

    @Override
    public String getEmptyTitle()
    {
        return SEMANTICS.searchEmptyEventSubtitle();
    }

    @Override
    public String getEmptySubtitle()
    {
        return SEMANTICS.searchEmptyEventTitle();
    }

    @Override
    protected boolean shouldRegisterBus()
    {
        // Opts into bus registration, which the @Subscribe method onRegistrationStateChanged
        // relies on.
        return true;
    }

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged event)
    {
        if (adapter != null)
        {
            // Only redraws the existing rows; the cursor is not reloaded.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int queryId, String query)
    {
        if (TextUtils.isEmpty(query))
        {
            // An empty query yields an empty loader, so no event search runs for blank text.
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (queryId == 100)
        {
            return Search.getEventLoader(getActivity(), query, -1L, null);
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (adapter != null)
        {
            final int id = loader.getId();
            if (id == 100)
            {
                // Only a reset of the id 100 loader clears the adapter's cursor.
                adapter.changeCursor(null);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Results that arrive after detach, or a null cursor, are neither shown nor tracked.
        if (!isAdded())
        {
            return;
        }
        if (cursor == null)
        {
            return;
        }

        // The search is tracked with the row count whatever the id.
        final int id = loader.getId();
        if (id == 100)
        {
            adapter.setLoading(false);
            adapter.changeCursor(cursor);

        }

        // track search
        trackSearch("session", cursor.getCount());
    }
}
