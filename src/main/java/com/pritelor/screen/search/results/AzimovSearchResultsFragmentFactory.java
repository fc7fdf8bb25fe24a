/*
 * Maps a Nav to its search results tab. Only /search_results Navs qualify, and the search type
 * picks the event, index, venue or attendee fragment.
 */
package com.pritelor.screen.search.results;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;

public class AzimovSearchResultsFragmentFactory implements SearchResultsFragmentFactory
{
    @Override
    public SearchResultsFragment create(Nav nav)
    {
        if ("/search_results".equals(nav.getPath()))
        {
            switch (nav.getSearchType())
            {
                case "e":
                    return new EventSearchResults_Fragment();
                case "et":
                    return new IndexSearchResults_Fragment();
                case "v":
                    return new VenueSearchResults_Fragment();
                case "a":
                    // Attendee results need a ready database and permission to view the list.
                    // Otherwise, as with an unknown type, null is returned and the controller
                    // leaves the tab out.
                    AttendeeApi mApi = AttendeeApi.getInstance();
                    if (mApi.isDbReady() && mApi.canViewAttendeeList())
                    {
                        return new AttendeeSearchResults_Fragment();
                    }
                    break;
            }
        }
        return null;
    }
}
