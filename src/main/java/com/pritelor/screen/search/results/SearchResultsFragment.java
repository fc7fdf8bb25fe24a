package com.pritelor.screen.search.results;

import com.selbero.azimov.interfaces.AzimovFragment;

/**
 * Interface for tabs presented in {@link com.pritelor.screen.search.SearchTabs_Fragment}
 */
public interface SearchResultsFragment extends AzimovFragment
{
    /**
     * SearchTabsAdapter sets this to true when the tab host supplies queries, so the fragment
     * skips the query in its own nav.
     */
    void setQueryProvided(boolean provided);

    /**
     * Sets the query for the search fragment
     *
     * @param query the query to set
     */
    void setQuery(String query);
}
