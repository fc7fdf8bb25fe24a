/*
 * Index tab of the search screen, using loader id 200. A row click opens the Index whose id is in
 * the view tag and reports it to onResultSelected. The loader excludes some display types
 * depending on sign-in state and voting config. Finished cursors go to the adapter with subtitle
 * columns off, and the search is tracked as "entity".
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

public class IndexSearchResults_Fragment extends BaseSearchResultsFragment
{
    private IndexWithSubtitlesAdapter adapter = null;

    @Override
    protected void restartLoader(Bundle args)
    {
        // Id 200 must match createSearchLoader, onLoadFinished and onLoaderReset.
        getLoaderManager().restartLoader(200, args, this);
    }

    @Override
    protected RowAdapter createAdapter()
    {
        adapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A row without a Long tag ignores the click.
                final Long id = (Long) v.getTag();
                if (id != null)
                {
                    // create index
                    final DataObject index = new Index(id);
                    index.openInNavigation();

                    onResultSelected(index);
                }
            }
        }, null);

        adapter.setHeaderEnabled(false);

        return adapter;
    }

    @Override
    public Drawable getEmptyImage()
    {
        return Theme.loadDrawable("search_empty_event_type_image", true);
    }

    @Override
    public String getEmptyTitle()
    {
        return SEMANTICS.searchEmptyEventTypeSubtitle();
    }

    @Override
    public String getEmptySubtitle()
    {
        return SEMANTICS.searchEmptyEventTypeTitle();
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int queryId, String query)
    {
        if (TextUtils.isEmpty(query))
        {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (queryId == 200)
        {
            // Stays null when the user has a sync account and voting is off.
            String[] excludedDisplayTypes = null;

            // exclude type formats from search if there is no sync account
            if (!AttendeeApi.getInstance().hasSyncAccount())
            {
                excludedDisplayTypes = CONFIG.excludedIndexDisplayTypesNonLoggedIn();
            }

            // voting
            final VotingConfiguration configuration = new VotingConfiguration();
            if (configuration.isVotingEnabled())
            {
                // Voting replaces the array rather than adding to it. With voting on, only the
                // voting id is excluded, even for a user without a sync account whose config list
                // was set just above.
                excludedDisplayTypes = new String[] { configuration.getVotingId() };
            }

            // Passes the same -1L and null arguments as the event loader, plus the exclusion
            // array.
            return Search.getEventTypeLoader(getActivity(), query, -1L, null, excludedDisplayTypes);
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (adapter != null)
        {
            final int id = loader.getId();
            if (id == 200)
            {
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

        // The search is tracked as "entity" with the row count whatever the id.
        final int id = loader.getId();
        if (id == 200)
        {
            // Subtitle columns are switched off before the new cursor arrives, on every load.
            adapter.setUseSubtitleColumns(false);
            adapter.setLoading(false);
            adapter.changeCursor(cursor);
        }

        // track search
        trackSearch("entity", cursor.getCount());
    }
}
