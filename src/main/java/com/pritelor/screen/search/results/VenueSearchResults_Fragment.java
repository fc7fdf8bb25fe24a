/*
 * Shows venue search results: a loader runs the query, its cursor feeds a venue adapter, and
 * tapping a row opens that venue. restartLoader, createSearchLoader and both loader callbacks all
 * match on the same loader id, so a change to that id must be made in every one of them.
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Venue search results
 */
public class VenueSearchResults_Fragment extends BaseSearchResultsFragment {

    private VenueAdapter adapter = null;

    @Override
    protected void restartLoader(Bundle args) {
        getLoaderManager().restartLoader(300, args, this);
    }

    @Override
    protected RowAdapter createAdapter() {
        adapter = new VenueAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the venue we selected
                Long id = (Long)v.getTag();

                // A row with no tag is ignored; the venue is opened in navigation before the
                // selection is reported.
                if (id != null) {
                    // create the venue
                    Venue venue = new Venue(id);
                    // open in nav
                    venue.openInNavigation();
                    onResultSelected(venue);
                }
            }
        }, null);
        adapter.setHeaderEnabled(false);
        return adapter;
    }

    @Override
    public Drawable getEmptyImage() {
        return Theme.loadDrawable("search_empty_venue_image", true);
    }

    @Override
    public String getEmptyTitle() {
        return SEMANTICS.searchEmptyVenueSubtitle();
    }

    @Override
    public String getEmptySubtitle() {
        return SEMANTICS.searchEmptyVenueTitle();
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String query) {
        // An empty or null query yields an empty loader for any id, so no search runs; a non-empty
        // query with any other id gets null.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (id == 300) {
            return Search.getVenueLoader(getActivity(), "", "", query);
        }
        else {
            return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Skips when no adapter has been created yet or when the loader is not the venue one.
        if (adapter != null && loader.getId() == 300) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment is detached are dropped; tracking runs with the
        // row count for every cursor that is delivered.
        if (isAdded() && data != null) {
            if(loader.getId() == 300) {
                adapter.setLoading(false);
                adapter.changeCursor(data);
            }
            // track search
            trackSearch("venue", data.getCount());
        }
    }
}
