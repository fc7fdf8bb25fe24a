package com.pritelor.screen.search.results;

import com.selbero.azimov.pojo.Nav;

/**
 * Factory interface for creating search results fragments based on Nav parameters.
 */
public interface SearchResultsFragmentFactory {

    /**
     * A factory method to create a search results fragment
     *
     * @param nav The nav with the parameters
     * @return The fragment
     */
    SearchResultsFragment create(Nav nav);
}
