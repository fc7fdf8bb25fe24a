/*
 * Runs text searches into a list. setupContent installs a subclass-filled MergeAdapter with a "no
 * result" message, and each new search text restarts a loader with the query in a Bundle. Queries
 * shorter than the subclass minimum are sent as null. Longer ones also schedule an analytics event
 * after a 2000 ms debounce, which replaces any pending one. The timer is cancelled when the view
 * is destroyed.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsSearchList_F extends AzimovList_F {

    protected String searchText = null;
    private Timer debounceTimer;

    @Override
    protected void setupContent() {
        MergeAdapter adapter = new MergeAdapter();

        // add the list data adapter
        addResultsAdapter(adapter);

        // set adapter
        getListView().setAdapter(adapter);
        getListView().setFastScrollEnabled(false);

        // Set the empty message
        setEmptyText(getString(R.string.no_result_found));
        setListShown(true);
    }

    /**
     * Search again when the search text changed
     */
    protected void onSearchTextChanged(SearchTextAvailable event) {
        String inputText = event.text;

        // Unchanged text does nothing. event.text must be non-null, because equals is called on
        // it.
        if (!inputText.equals(this.searchText)) {
            this.searchText = inputText;
            performSearch(inputText);
        }
    }

    /**
     * Get the results label.
     */
    protected String getResultsLabel(int count, String query) {
        // Example: count 3 and query "jazz" join the plural string for 3, the search_in text and
        // "jazz", all upper-cased.
        return (getResources().getQuantityString(R.plurals.x_results, count, count) +
                getString(R.string.search_in) + query).toUpperCase();
    }

    /**
     * Start the loader to perform search
     *
     * @param query - the query string
     */
    public void performSearch(String query) {
        // Search text too short
        if (query.trim().length() < getMinQueryLength()) {
            // Length is measured after trimming, so "  a " counts as 1. A short query still
            // restarts the loader, but with null.
            query = null;
        }
        // Add analytics hit
        else {
            // Cancelling the previous timer means only a query left unchanged for 2000 ms is
            // tracked.
            if (debounceTimer != null) {
                debounceTimer.cancel();
                debounceTimer.purge();
            }

            final String finalQuery = query;
            debounceTimer = new Timer();

            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    trackEvent(new GenericAnalyticEvent("Search", "Search", finalQuery));
                }
            }, 2000);
        }

        //restart the loader and pass it the search datas
        Bundle b = new Bundle();
        b.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", query);

        // restart loader now with the text
        restartLoader(b);
    }

    @Override
    public void onDestroyView() {
        // Stops any pending analytics task before the view goes away.
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer.purge();
        }

        super.onDestroyView();
    }

    // loader methods

    @Override
    public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {

        // args must be non-null; the query is read under the same key that performSearch writes.
        return createSearchLoader(id, args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT"));
    }

    protected abstract SqlCursorLoader createSearchLoader(int id, String text);

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader, Cursor data) {

    }

    // abstract methods

    protected abstract void restartLoader(Bundle b);

    protected abstract void addResultsAdapter(MergeAdapter adapter);

    protected abstract int getMinQueryLength();

    // custom classes

    public static class SearchTextAvailable {
        public String text;

        public SearchTextAvailable(String text) {
            this.text = text;
        }
    }
}
